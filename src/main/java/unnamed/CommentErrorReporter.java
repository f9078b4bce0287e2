package unnamed;

import android.util.Log;

/**
 * Reports a call of the Umeng comment service when its add-on is not there (UnsupportedCommentService).
 */
public class CommentErrorReporter {
	public void report(String message) {
		Log.e("CommentService", message);
	}
}
