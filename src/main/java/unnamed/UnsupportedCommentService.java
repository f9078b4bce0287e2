/*
 * Implements CommentService with no comment behaviour: each of its three methods ignores its
 * arguments and passes one fixed message, which names a required jar, to the error reporter.
 */
package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.CommentService;
import com.umeng.socialize.controller.listener.SocializeListeners;

class UnsupportedCommentService
        implements CommentService {

    final CommentErrorReporter errorReporter;
    final String errorMessage;

    UnsupportedCommentService(final CommentErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
        // The message is fixed per instance, so every call reports identical text.
        errorMessage = "init CommentService failed,please add SocialSDK_comment.jar file";
    }

    @Override
    public void postComment(final Context context, final UMComment comment, final SocializeListeners.MulStatusListener mulStatusListener, final SHARE_MEDIA... medias) {
        // No listener is called, so callers waiting on postComment get no completion callback.
        errorReporter.report(errorMessage);
    }

    @Override
    public void openComment(final Context context, final boolean isUseMobileKey) {
        errorReporter.report(errorMessage);
    }

    @Override
    public void getComments(final Context context, final SocializeListeners.FetchCommetsListener fetchCommetsListener, final long l) {
        errorReporter.report(errorMessage);
    }
}
