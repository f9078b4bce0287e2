/*
 * Fetches platform information for an SNS pair as an asynchronous task and forwards it to a data
 * listener. onPreExecute calls onStart, doInBackground asks the controller for the info, and
 * onPostExecute unwraps the z result for the listener.
 */
package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.impl.InitializeController;
import com.umeng.socialize.controller.impl.w;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.z;

public class PlatformInfoTask extends UMAsyncTask {
    final w owner;
    private final SocializeListeners.UMDataListener listener;
    private final InitializeController controller;
    private final Context context;
    private final SNSPair pair;

    public PlatformInfoTask(final w service, final SocializeListeners.UMDataListener umDataListener, final InitializeController initializeController, final Context context, final SNSPair snsPair) {
        super();
        owner = service;
        listener = umDataListener;
        controller = initializeController;
        this.context = context;
        pair = snsPair;
    }

    @Override
    protected Object doInBackground() {
        return fetchPlatformInfo();
    }

    @Override
    protected void onPostExecute(final Object o) {
        handleResult((z) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is required here, because it is called without a null check.
        listener.onStart();
    }

    protected z fetchPlatformInfo() {
        return controller.getPlatformInfo(context, pair);
    }

    protected void handleResult(final z result) {
        super.onPostExecute(result);
        // A null result is reported as code -103 with no data; otherwise the result's mStCode and
        // its a field go to onComplete.
        if (result != null) {
            listener.onComplete(result.mStCode, result.a);
        } else {
            listener.onComplete(-103, null);
        }
    }
}
