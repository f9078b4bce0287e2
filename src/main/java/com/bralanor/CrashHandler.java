/*
 * Takes over uncaught exceptions for the whole process. After init stores the context and the
 * previous default handler, each crash is logged through LogUtil, its message and stack frames are
 * written to a new file on external storage, and that file is posted to the server's debug
 * endpoint on a separate thread that the crashing thread waits on. writeCrashLog always returns
 * false, so a previous default handler, when there is one, always gets the exception afterwards.
 * With no previous handler, the process sleeps three seconds and then kills itself. uploadCrashLog
 * sends the file instead on a RoboAsyncTask through the injected client.
 */
package com.bralanor;

import android.content.Context;
import android.os.Environment;

import com.bralanor.home.EyeApplication;
import com.google.inject.Inject;
import com.cylavo.PropertiesConfig;
import com.cylavo.network.sync.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import roboguice.util.RoboAsyncTask;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 * <p/>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final boolean DEBUG = true;

    private Thread.UncaughtExceptionHandler defaultHandler;//系统的默认的UncaughtException处理类
    private static final CrashHandler INSTANCE = new CrashHandler();//CrashHandler实例
    private Context context;// 程序的Context对象

    /**
     * Injected client; only uploadCrashLog reads it, while the crash path uses this class's own
     * postLogFile.
     */
    @Inject
    private ApiWebServiceClientImpl webServiceClient;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化,注册Context对象,获取系统默认的UncaughtException处理器,设置该CrashHandler为程序的默认处理器
     *
     * @param ctx
     */
    public void init(Context ctx) {
        // The context is stored first because uncaughtException passes it to LogUtil.
        context = ctx;
        // The previous handler must be read before this instance replaces it. Calling init twice
        // would store this instance as its own previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {

        // Runs before the file is written, so this log goes out even if writing or uploading the
        // file fails.
        LogUtil.upLoadLogE(context, "uncaughtException", ex.getStackTrace(), ex.getClass().getSimpleName().toString(), this.getClass().getSimpleName(), "uncaughtException");
        // writeCrashLog returns false in every case, so the branch depends only on whether a
        // previous handler existed. The file is still written and the upload still attempted
        // first.
        if (!writeCrashLog(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // If the sleep is interrupted, the exception is ignored and the process is still
            // killed.
            try {
                //Thread.sleep 令当前活动线程在指定时间段内放弃对CPU控制,让其他线程获得执行时机
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit code 10, reached only if killProcess returns.
            System.exit(10);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean writeCrashLog(final Throwable ex) {
        // A null Throwable skips all writing and still returns false.
        if (ex != null) {
            Throwable tempEx = ex;
            StackTraceElement[] exCauses = tempEx.getStackTrace();
            String result = tempEx.getMessage();
            // The millisecond timestamp gives each crash a new file, so append mode adds to an
            // existing file only when two crashes fall in the same millisecond.
            String fileName = "crash-" + System.currentTimeMillis() + ".log";
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file, true);
                if (result != null) {
                    // The message comes first and is left out when null. It and each frame are
                    // written with no separator between them.
                    fos.write(result.getBytes());
                }
                String line;
                for (int i = 0; i < exCauses.length; i++) {
                    line = exCauses[i].toString();
                    fos.write(line.getBytes());
                }
                //清理缓存
                fos.flush();
                fos.close();
                // Final copy so the anonymous thread below can capture the file.
                final File crashLog = file;
                // 主线程不能联网: 在新线程上传, 等它结束再交给系统处理
                Thread upload = new Thread() {
                    public void run() {
                        try {
                            String mOsVersion = EyeApplication.getInstance().getmOsVersion();
                            String mDeviceId = EyeApplication.getInstance().getmDeviceId();
                            String screenWidth = EyeApplication.getInstance().getmScreenWidth();
                            String screenHeight = EyeApplication.getInstance().getmScreenHeight();
                            String responseMessage = postLogFile(mDeviceId, mOsVersion, screenWidth, screenHeight, crashLog.getAbsolutePath());
                            // A non-empty response body deletes the file. A null body, returned
                            // when the file is missing, throws, and the catch below leaves the
                            // file in place.
                            if (responseMessage.length() > 0) {
                                //确定写入了服务器
                                crashLog.delete();
                            }
                        } catch (Exception e) {//上传失败了
                        }
                    }
                };
                upload.start();
                // join blocks the crashing thread until the upload finishes or fails, so handing
                // off or killing the process cannot cut it short. An interrupt here lands in the
                // outer catch.
                upload.join();
            } catch (Exception e) {//写失败了
            }
        }

        // Always false, whether writing and uploading succeeded or not.
        return false;
    }

    /**
     * Sends the file at imageUri as a multipart POST with device details in a header. Returns the
     * response body, or null when no file exists at that path.
     */
    public String postLogFile(String mDeviceId, String mOsVersion, String screenWidth, String screenHeight, String imageUri) {
        String url = PropertiesConfig.getApiUrl() + "/debug/dump";
        // A new RestTemplate is built on every call. Its exchange throws on HTTP error statuses,
        // and the crash path's catch absorbs that.
        RestTemplate restTemplate = new RestTemplate(true);
        File imageFile = new File(imageUri);
        ResponseEntity<String> response = null;

        if (imageFile.exists()) {
            MultiValueMap<String, Object> hmap = new LinkedMultiValueMap<String, Object>();
            hmap.add("fileName", imageFile.getName());
            FileSystemResource fc = null;
            fc = new FileSystemResource(imageFile);

            hmap.add("fieldNameHere", fc);

            HttpHeaders reqHead = new HttpHeaders();
            MediaType type = MediaType.MULTIPART_FORM_DATA;
            reqHead.setContentType(type);
            // Values go in by plain concatenation, with width and height unquoted. For example,
            // device "d1", OS "4.4", 720 by 1280 gives
            // {device_id:'d1',os:'4.4',hardware:'android',width:720,height:1280}.
            String postDevice = "{device_id:'" + mDeviceId + "',os:'" + mOsVersion + "',hardware:'android',width:" + screenWidth + ",height:" + screenHeight + "}";
            reqHead.set("device", postDevice);

            HttpEntity<MultiValueMap<String, Object>> requestBody = new HttpEntity<MultiValueMap<String, Object>>(hmap, reqHead);
            response = restTemplate.exchange(url, HttpMethod.POST, requestBody, String.class);

            return response.getBody();
        }

        return null;
    }

    private void uploadCrashLog(final File crashLog) {
        // call runs uploadInBackground off the calling thread. Its "true" or "false" reaches
        // onSuccess, and any exception reaches onException; both discard it.
        new RoboAsyncTask<String>(context) {

            @Override
            public String call() throws Exception {
                return uploadInBackground();
            }

            @Override
            public void onSuccess(final String result) throws Exception {
                onUploadResult(result);
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                return;
            }

            public void onUploadResult(final String result) {
                return;
            }

            public String uploadInBackground() throws Exception {
                String mOsVersion = EyeApplication.getInstance().getmOsVersion();
                String mDeviceId = EyeApplication.getInstance().getmDeviceId();
                String screenWidth = EyeApplication.getInstance().getmScreenWidth();
                String screenHeight = EyeApplication.getInstance().getmScreenHeight();
                String responseMessage = CrashHandler.this.webServiceClient.postLogFile(mDeviceId, mOsVersion, screenWidth, screenHeight,
                        crashLog.getAbsolutePath());
                // A null response body throws here, and that exception goes to onException.
                if (responseMessage.length() > 0) {
                    return "true";
                } else
                    return "false";
            }

        }.execute();
    }
}
