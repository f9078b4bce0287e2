/*
 * Performs a follow request as an asynchronous task. onPreExecute signals the start to the
 * listener, doInBackground calls the controller's follow with the stored context, pair and keys,
 * and onPostExecute reports the returned MultiStatus. Any status code other than 200 is first
 * passed to the shared error handler for the given media. After that the listener, if set,
 * receives the status, its code and the owner's a_3 value.
 */
package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.impl.InitializeController;
import com.umeng.socialize.controller.impl.w;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.SocializeUtils;

public class FollowTask extends UMAsyncTask {
    final w owner;
    private final SocializeListeners.MulStatusListener listener;
    private final InitializeController controller;
    private final Context context;
    private final SNSPair pair;
    private final String[] keys;
    private final SHARE_MEDIA media;

    public FollowTask(final w service, final SocializeListeners.MulStatusListener mulStatusListener, final InitializeController initializeController, final Context context, final SNSPair snsPair, final String[] strings, final SHARE_MEDIA media) {
        super();
        owner = service;
        listener = mulStatusListener;
        controller = initializeController;
        this.context = context;
        pair = snsPair;
        keys = strings;
        this.media = media;
    }

    @Override
    protected Object doInBackground() {
        return doFollow();
    }

    @Override
    protected void onPostExecute(final Object o) {
        handleStatus((MultiStatus) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is optional, and a null listener skips both the start and completion
        // callbacks.
        if(listener != null){
            listener.onStart();
        }
    }

    protected MultiStatus doFollow() {
        return controller.follow(context, pair, keys);
    }
    /**
     * The status is read without a null check, so doFollow must return a non-null MultiStatus.
     */
    protected void handleStatus(final MultiStatus status) {
        super.onPostExecute(status);
        if( 200 != status.getStCode()){
            SocializeUtils.errorHanding(context, media, status.getStCode());
        }
        if(listener != null){
            listener.onComplete(status, status.getStCode(), owner.a_3);
        }
    }
}
