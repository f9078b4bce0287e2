/*
 * Loads a Drawable for a SocialResHelper.Builder on a background thread: it calls getResource,
 * then decodes the cached file, and delivers the drawable on the UI thread through Builder.a
 * together with the builder's other fields. Progress values 0 and 1 mark the network and
 * local-cache stages. notifyFetchStart turns them into onFetchStart calls on the builder's d
 * listener when it is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.umeng.socialize.common.SocialResHelper;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 加载资源的异步任务 ，会发送消息出去(网络请求开始/本地加载开始)，任务结果返回Drawable资源
 */
public class ResourceLoadTask  extends AsyncTask {

    final SocialResHelper.Builder builder;
    public ResourceLoadTask(SocialResHelper.Builder builder){
        this.builder = builder;
    }


    @Override
    protected Drawable doInBackground(Object... objects) {

        //Debug 的时候，暂停3sec
        try {
            // If the debug pause is interrupted, the interruption is ignored and loading
            // continues.
            if (SocialResHelper.RESUTIL_V2_DUBUG) { Thread.sleep(3 * 1000); }
        } catch (InterruptedException e) { }

        // 通知网络加载开始，然后获取资源
        publishProgress(new Integer[]{0});
        SocialResHelper.getResource(builder.a, builder.c);

        // 本地读取，通知onFetchStart
        publishProgress(new Integer[]{1});
        Drawable dr = null;
        try {
            File file = SocialResHelper.getCachedFile(builder.a, builder.c);
            // A missing cache file leaves dr null, so applyDrawable receives null.
            if (file != null && file.exists()) {
                dr = Drawable.createFromPath(file.getAbsolutePath());
                // dr might be null, may the file is broken? delete it.
                if (dr == null) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            // An IOException from getCachedFile is only logged, and null is returned.
            Log.w(SocialResHelper.a(), e.toString());
        }
        return dr;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        notifyFetchStart((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object d) {
        applyDrawable((Drawable) d);
    }

    protected void applyDrawable(Drawable d) {
        SocialResHelper.Builder.a(this.builder, builder.a, builder.b, d,
                builder.i, builder.d, builder.f, builder.h, builder.e);
    }

    /**
     * 通知网络加载开始和本地加载开始(跳转到UI线程)
     */
    protected void notifyFetchStart(Integer... what) {
        super.onProgressUpdate(what);

        // Missing or empty progress values are ignored, and values other than 0 or 1 fall through
        // the switch with no call.
        if (what == null || what.length < 1) {
            return;
        }
        switch (what[0]) {
            case 0:
                if (builder.d == null) {
                    break;
                }
                builder.d.onFetchStart(SocialResHelper.FetchLocale.FETCH_FROM_NETWORK);
                break;

            case 1:
                if (builder.d == null) {
                    break;
                }
                builder.d.onFetchStart(SocialResHelper.FetchLocale.FETCH_FROM_LOCALE_CACHE);
                break;
        }
    }

}
