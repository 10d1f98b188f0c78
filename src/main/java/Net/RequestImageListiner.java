package Net;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap, or error true, a message and a null bitmap.
 */
public interface RequestImageListiner {
	void OnResponse(Bitmap bm, boolean error, String message);
}
