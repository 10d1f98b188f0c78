package Net;

/**
 * Receives the body text, or error true, a message and null data.
 */
public interface RequestJsonListiner {
	void OnResponse(String data, boolean error, String message);
}
