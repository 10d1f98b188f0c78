/*
 * Caller kinds; ENTRANCE enables the door buttons and a 45-second call in CallFragment.
 */
package Enums;

public enum EnumCallerType
{
	UNKNOWN,
	ENTRANCE,
	DOORMAN,
	TENANT
}
