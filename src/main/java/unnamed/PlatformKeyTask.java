/*
 * Fetches values from the network as an asynchronous task, copies them into the controller and
 * into saved settings, then reports them to a listener. doInBackground first calls actionBarInit
 * on an m built from the controller's a_3 when that object's a(context) returns false, then
 * executes an e request with a SocializeClient. onPostExecute hands the f response to
 * handleResponse.
 */
package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.impl.a;
import com.umeng.socialize.controller.impl.m;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.e;
import com.umeng.socialize.net.f;
import com.umeng.socialize.net.base.SocializeClient;
import com.umeng.socialize.utils.SocializeUtils;

public class PlatformKeyTask extends UMAsyncTask {
    final a controller;
    private final SocializeListeners.UMDataListener listener;
    private final Context context;

    public PlatformKeyTask(final a controller, final SocializeListeners.UMDataListener umDataListener, final Context context) {
        super();
        this.controller = controller;
        listener = umDataListener;
        this.context = context;
    }

    @Override
    protected Object doInBackground() {
        return fetchSocialInfo();
    }

    @Override
    protected void onPostExecute(final Object o) {
        handleResponse((f) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    protected f fetchSocialInfo() {
        m platformHelper = new m(controller.a_3);
        if ( !platformHelper.a(context)) {
            platformHelper.actionBarInit(context);
        }
        SocializeClient socializeClient = new SocializeClient();
        return (f) socializeClient.execute(new e(context, controller.a_3));
    }

    protected void handleResponse(final f response) {
        if (response != null) {
            a.a(controller, response.b);
            a.b(controller, response.a);
            // In both maps the QQ entry is overwritten with whatever the QZONE entry holds,
            // possibly null, before saving, so both platforms share the same values.
            String shaerModel = SHARE_MEDIA.QQ.toString();
            String shareModel = SHARE_MEDIA.QZONE.toString();
            a.b(controller).put(shaerModel, a.b(controller).get(shareModel));
            a.c(controller).put(shaerModel, a.c(controller).get(shareModel));
            // The map from a.c is saved through savePlatformKey and the map from a.b through
            // savePlatformSecret.
            SocializeUtils.savePlatformKey(context, a.c(controller));
            SocializeUtils.savePlatformSecret(context, a.b(controller));
            if (listener != null) {
                // On success the response's status code is reported together with the map that was
                // saved through savePlatformKey.
                listener.onComplete(response.mStCode, a.c(controller));
            }
        } else {
            // A null response is reported as code -102 with no data.
            listener.onComplete(-102, null);
        }
    }
}
