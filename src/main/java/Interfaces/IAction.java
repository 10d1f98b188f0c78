/*
 * A single parameterless action that callers run through Invoke.
 */
package Interfaces;

public interface IAction {
	public void Invoke();
}
