/*
 * A grid tile that either shows an add placeholder or turns a local picture into an uploaded feed
 * image. init normalizes the path, then decodeSampledBitmap, DecodeFileToBitmap and compressBitmap
 * produce a shrunk, upright bitmap, which saveMyBitmap writes as a JPEG copy that is previewed and
 * passed to uploadMedia. Upload callbacks drive the progress bar, fill mediaEntity and
 * mediaResourceDto, and report through LoadImageInterface. When the upload token has expired, the
 * view registers itself with UpLoadQingNiuUtil, and onFinish restarts the upload. init must run
 * before getPath or clicks on an image tile, because it creates mediaEntity.
 */
package com.bralanor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralanor.home.R;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.fragment.FragmentPictureSetting;
import com.bralanor.mobile.util.ImageUtils;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.Log;
import com.bralanor.utils.ToastShow;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.cylavo.DataListener;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.MediaEntity;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.network.sync.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Implements OnClickListener for both child views, and GetTokenCallBack so it can be notified
 * after an upload token refresh.
 */
public class FeedImageView extends LinearLayout implements View.OnClickListener, UpLoadQingNiuUtil.GetTokenCallBack {

    /**
     * One of the FeedImageViewType strings, set by init with TYPE_ADD as the default for an empty
     * value; showByType and onClick branch on it.
     */
    private String type;
    private ImageView imageView;
    private ImageView deleteView;
    /**
     * Created anew by each init call, and null before the first one; it carries local path, lock
     * and upload flags, media type and, after success, the remote URL and size.
     */
    private MediaEntity mediaEntity;
    private ProgressBar progressBar;
    /**
     * Stays null until an upload completes, yet failure paths still pass it to onLoadImageFinish,
     * so listeners may receive null.
     */
    private MediaResourceDto mediaResourceDto;
    /**
     * Set only when the context is an Activity; the upload call and error toasts use it.
     */
    private Activity activity;
    private LoadImageInterface loadImageListener;
    /**
     * When true, the progress bar and delete icon are kept hidden; every progress callback checks
     * it again.
     */
    private boolean onlyImageShow;

    /**
     * Host callbacks: upload end (success or failure), delete tap and image tap, the latter two
     * carrying the local saved path.
     */
    public interface LoadImageInterface {
        public void onLoadImageFinish(boolean isfinish, MediaResourceDto mediaResourceDto);

        public void onDelItem(String path, View view);

        public void onViewItem(String path, View view);
    }

    /**
     * Constructor for code-built tiles that need the listener right away.
     */
    public FeedImageView(final Context context, LoadImageInterface loadImageListener) {
        super(context);
        this.loadImageListener = loadImageListener;
        initViews();
    }

    /**
     * Constructor for layout inflation; the listener has to be supplied later through
     * setLoadImageInterface.
     */
    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setLoadImageInterface(LoadImageInterface loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sns_upload_alert_item, this);
        deleteView = (ImageView) findViewById(R.id.item_del);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.upload_progress);
        deleteView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * Needs mediaEntity, so only init calls it, and only after creating the entity. The video
     * branch sets the media type and leaves visibility untouched.
     */
    private void showByType(String type) {

        if (FeedImageViewType.TYPE_ADD.equals(type)) {
            progressBar.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            imageView.setImageResource(R.drawable.sns_add_item);
        } else if (FeedImageViewType.TYPE_VIDEO.equals(type)) {
            mediaEntity.setQiniuMediaType(UpLoadQingNiuUtil.VIDEO);
        } else if (FeedImageViewType.TYPE_IAMGE.equals(type)) {
            if (!onlyImageShow) {
                progressBar.setVisibility(VISIBLE);
                deleteView.setVisibility(VISIBLE);
            }
            // This value is replaced later in init by the raw type string, for any path that gets
            // that far.
            mediaEntity.setQiniuMediaType("photo");
        }
    }

    /**
     * Normalizes the path, decodes and saves a copy, records its size, previews it and starts the
     * upload; early exits report failure through a toast and usually onLoadImageFinish.
     */
    public void init(String pathString, String type, boolean onlyImageShow) {
        this.type = TextUtils.isEmpty(type) ? FeedImageViewType.TYPE_ADD : type;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        mediaEntity = new MediaEntity();
        showByType(this.type);
        // An add tile only acts as a button, so nothing is decoded or uploaded.
        if (FeedImageViewType.TYPE_ADD.equals(this.type)) {
            // 点击显示
            return;
        }

        if (TextUtils.isEmpty(pathString)) {
            ToastShow.show(getContext(), "选择图片文件出错");
            if (loadImageListener != null) {
                loadImageListener.onLoadImageFinish(true, mediaResourceDto);
            }
            return;
        }
        if (pathString.startsWith("file:///")) {
            pathString = pathString.replace("file:///", "/");
        }
        File file = new File(pathString);
        // A missing file produces only a toast; the listener is not called on this path.
        if (!file.exists()) {
            ToastShow.show(getContext(), "选择图片文件不存在");
            return;
        }
        // The cached copy is named after the original file name.
        String cacheIma = ImageUtils.getImageFile(file.getName());
        Bitmap bitmap = DecodeFileToBitmap(pathString, 3);
        String path = saveMyBitmap(cacheIma, bitmap);
        // An empty path means either decoding returned null or writing the file failed.
        if (TextUtils.isEmpty(path)) {
            if (loadImageListener != null) {
                loadImageListener.onLoadImageFinish(true, mediaResourceDto);
            }
            ToastShow.show(getContext(), "选择图片文件出错");
            return;
        } else {
            // Sends the original file's byte length, not the size of the recompressed copy, as an
            // analytics parameter.
            HashMap map = new HashMap();
            map.put("upload_image_size", file.length() + "");
            UmengUtil.getInstance().upUmenParams(getContext(), "upload_image_size", map);
        }

        // The preview shows the saved copy, so it already reflects rotation and recompression.
        ImageLoaderUtil.load(getContext(), "file://" + path, imageView);
        mediaEntity.setUploadStatus(false);
        // The lock keeps isFinishLoad false until onComplete clears it.
        mediaEntity.setLock(true);
        mediaEntity.setLocalUrl(path);
        mediaEntity.setQiniuMediaType(type);
        // The extension is checked on the original path, lowercased, so "a.PNG" passes; other
        // formats are still decoded and saved before being rejected here.
        if (!pathString.toLowerCase().endsWith(".png")
                && !pathString.toLowerCase().endsWith(".jpg")
                && !pathString.toLowerCase().endsWith(".jpeg")) {
            if (loadImageListener != null) {
                loadImageListener.onLoadImageFinish(true, mediaResourceDto);
            }
            ToastShow.show(getContext(), "图片格式出错");
            return;
        }
        uploadMedia();
    }

    /**
     * Builds a fresh listener on each call and starts the upload; onFinish calls it again after a
     * token refresh.
     */
    private void uploadMedia() {
        Log.i("开始时间" + System.currentTimeMillis() / 1000);
        DataListener dataListener = new DataListener() {
            @Override
            public void onComplete(Object arg0) {
                Log.i("结束时间" + System.currentTimeMillis() / 1000);
                mediaResourceDto = (MediaResourceDto) arg0;
                progressBar.setProgress(10);
                progressBar.setMax(10);
                mediaResourceDto.setLocalUrl(mediaEntity.getLocalUrl());
                mediaEntity.setUploadStatus(true);
                // Maps the server's media type by substring, e.g. "image/jpeg" gives IMAGE; if
                // none match, the earlier type is kept.
                if (mediaResourceDto.getMediaType().contains("image")) {
                    mediaEntity.setQiniuMediaType(UpLoadQingNiuUtil.IMAGE);
                } else if (mediaResourceDto.getMediaType().contains("video")) {
                    mediaEntity.setQiniuMediaType(UpLoadQingNiuUtil.VIDEO);
                } else if (mediaResourceDto.getMediaType().contains("audio")) {
                    mediaEntity.setQiniuMediaType(UpLoadQingNiuUtil.AUDIO);
                }
                mediaEntity.setWidth(mediaResourceDto.getWidth());
                mediaEntity.setHeight(mediaResourceDto.getHeight());
                mediaEntity.setRemoteUrl(mediaResourceDto.getUrl());
                // Unlocking is what makes isFinishLoad return true.
                mediaEntity.setLock(false);
                if (loadImageListener != null) {
                    loadImageListener.onLoadImageFinish(true, mediaResourceDto);
                }
            }

            @Override
            public void onError(int arg0, Throwable arg1, Object arg2) {
                // Only the third argument is inspected, and only when it is an Exception.
                Exception exception = arg2 instanceof Exception ? (Exception) arg2 : null;
                // Token errors get no listener callback here; the view waits in the token callback
                // list and retries from onFinish.
                if (exception != null
                        && exception.getMessage() != null
                        && ((exception.getMessage().contains("unauthorized") || exception
                                .getMessage().contains("token is null")))) {
                    // 七牛的token失效,需要重新去请求token
                    UpLoadQingNiuUtil.getInstance(getContext()).addTokenCallBack(FeedImageView.this);
                } else {
                    // Other failures show the message, release the host, and send a remote log
                    // entry when an exception exists.
                    if (exception != null && exception.getMessage() != null) {
                        Toast.makeText(activity, exception.getMessage().toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    if (loadImageListener != null) {
                        loadImageListener.onLoadImageFinish(true, mediaResourceDto);
                    }
                    if (exception != null) {
                        LogUtil.upLoadLogE(activity, "load image fail", exception.getStackTrace(),
                                exception.getClass().getSimpleName().toString(), FeedImageView.this
                                        .getClass()
                                        .getSimpleName(), "loadPickupImages");
                    }
                }
            }

            @Override
            public void onPrepare() {
                if (!onlyImageShow) {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(0);
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                if (!onlyImageShow) {
                    progressBar.setVisibility(VISIBLE);
                    // Equal progress and total are skipped; onComplete sets the final full bar.
                    if (total != progress) {
                        progressBar.setProgress(progress);
                        progressBar.setMax(total);
                    }
                }
            }

            @Override
            public void onProgress(int progress, int total, String message) {
                if (!onlyImageShow) {
                    progressBar.setVisibility(VISIBLE);
                    if (total != progress) {
                        progressBar.setProgress(progress);
                        progressBar.setMax(total);
                    }
                }
            }

            @Override
            public void onCompleting(Object arg0) {

            }

            @Override
            public void onCancel() {
            }
        };

        // activity is null when the context was not an Activity.
        UpLoadQingNiuUtil.uploadMedia(activity, mediaEntity, dataListener);
    }

    @Override
    public void onClick(View v) {
        FeedActivity feedActivity = null;
        // Only a FeedActivity host receives add-tile taps.
        if (activity instanceof FeedActivity) {
            feedActivity = (FeedActivity) activity;
        }
        switch (v.getId()) {
            // Delete is honored only on image tiles; video tiles ignore it.
            case R.id.item_del:
                if (FeedImageViewType.TYPE_IAMGE.equals(type)) {
                    if (loadImageListener != null) {
                        loadImageListener.onDelItem(mediaEntity.getLocalUrl(), FeedImageView.this);
                    }
                }
                break;
            case R.id.image:
                // The add tile hands control to the host activity, which picks a new picture.
                if (FeedImageViewType.TYPE_ADD.equals(type)) {
                    if (feedActivity != null) {
                        feedActivity.onClickImage();
                    }
                    return;
                }
                if (FeedImageViewType.TYPE_IAMGE.equals(type)) {
                    if (loadImageListener != null) {
                        loadImageListener.onViewItem(mediaEntity.getLocalUrl(), FeedImageView.this);
                    }
                }
                break;

            default:
                break;
        }
    }

    public String getPath() {
        return mediaEntity.getLocalUrl();
    }

    public String getType() {
        return type;
    }

    /**
     * False before init and while an upload holds the lock; true after a successful upload clears
     * it.
     */
    public boolean isFinishLoad() {
        return null != mediaEntity && !mediaEntity.isLock();
    }

    public MediaResourceDto getMediaResourceDto() {
        return mediaResourceDto;
    }

    /**
     * A null token ends the retry silently, and the listener is not notified.
     */
    @Override
    public void onFinish(String gentoken) {
        if (gentoken != null) {
            uploadMedia();
        }
    }

    /**
     * Downsamples the file, rotates it by its EXIF orientation, then recompresses it. When EXIF
     * reading or rotation throws, the downsampled unrotated bitmap is returned. Out-of-memory
     * errors toast and yield null.
     */
    public Bitmap DecodeFileToBitmap(String path, int degree) {
        try {
            Bitmap b = decodeSampledBitmap(path);
            if (b == null) {
                return null;
            }
            try {
                ExifInterface exif = new ExifInterface(path);

                // An absent tag defaults to 1, meaning no rotation.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                Matrix matrix = new Matrix();
                Bitmap bitmap = null;
                if (orientation == 3) { // 顺时针旋转180度
                    matrix.postRotate(180);
                    // create a new bitmap from the original using the matrix
                    // to transform it
                    bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
                            true);
                } else if (orientation == 6) {// 顺时针旋转90度
                    matrix.postRotate(90);
                    // create a new bitmap from the original using the matrix
                    // to transform it
                    bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
                            true);
                } else if (orientation == 8) {// 逆时针旋转90度
                    matrix.postRotate(270);
                    // create a new bitmap from the original using the matrix
                    // to transform it
                    bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
                            true);
                } else { // 不旋转
                    // create a new bitmap from the original using the matrix
                    // to transform it
                    bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
                            true);
                }
                bitmap = compressBitmap(bitmap);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "手机运行内存不足，当前操作可能己失败。", Toast.LENGTH_LONG).show();
        }
        return null;

    }

    /**
     * A bounds-only decode reads the size first, then the real decode uses a sample size from the
     * longer side against the values returned by getWithAndHeight, index 0 as width and index 1 as
     * height.
     */
    private Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options opts = null;

        // 检查文件信息,主要是图片的长宽
        opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;

        // 计算进行预加载时应该设置的inSampleSize值
        int be = 1;
        int w = opts.outWidth;
        int h = opts.outHeight;
        float[] withAndHeight = FragmentPictureSetting.getWithAndHeight(getContext());
        float hh = withAndHeight[1];
        float ww = withAndHeight[0];
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            // Example with ww at 1080: a 4000x3000 image gives be = (int)(4000/1080) = 3.
            // BitmapFactory rounds this down to a power of two, so it decodes at 2000x1500.
            be = (int) (opts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (opts.outHeight / hh);
        }
        // Keeps the sample size at least 1 whenever the division yields zero or less.
        if (be <= 0)
            be = 1;
        Log.e("compressImageFromFile", "compressImageFromFile bitmap be =" + be);
        opts.inSampleSize = be;
        // RGB_565 halves memory per pixel compared with ARGB_8888, at the cost of dropping alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        // 生成压缩后的Bitmap
        opts.inPurgeable = true;// 同时设置才会有效
        opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "手机运行内存不足，当前操作可能己失败。", Toast.LENGTH_LONG).show();
        }
        if (bitmap != null) {
            Log.e("compressImageFromFile", "compressImageFromFile bitmap w =" + bitmap.getWidth()
                    + " h =" + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as quality-100 JPEG and recycles it on success, so callers must not use
     * the bitmap afterwards. Returns null for a null or recycled bitmap, and "" when writing
     * fails; init treats both as failure.
     */
    public String saveMyBitmap(String bitName, Bitmap mBitmap) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        try {
            OutputStream fOut = null;
            fOut = new FileOutputStream(bitName);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            mBitmap.recycle();
        } catch (Exception e) {
            bitName = "";
            Toast.makeText(getContext(), "选择图片出错", Toast.LENGTH_LONG).show();
        }
        return bitName;

    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality until the bytes fit in 1000 KB, then decodes
     * those bytes back. Pixel dimensions stay the same; only compression artifacts are added.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);

        // 压缩到1000KB以内
        while (stream.toByteArray().length / 1024 > 1000) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
            options -= 10;
        }
        Bitmap newBitmap = BitmapFactory.decodeStream(
                new ByteArrayInputStream(stream.toByteArray()), null, null);
        return newBitmap;
    }

    public ImageView getPhotoImage() {
        return imageView;
    }

    /**
     * Only hides the views; passing false does not show them again, and later image setup or
     * upload progress can reveal them when the flag is false.
     */
    public void setOnlyImageShow(boolean onLyImageShow) {
        this.onlyImageShow = onLyImageShow;
        if (onLyImageShow) {
            progressBar.setVisibility(GONE);
            deleteView.setVisibility(GONE);
        }
    }

    /**
     * Type strings compared with equals in showByType, init and onClick; init can also pass them
     * to setQiniuMediaType.
     */
    public interface FeedImageViewType {
        /**
         * 第一个加号初始化使用
         */
        public static final String TYPE_ADD = "add";

        /**
         * 选中后初始化使用
         */
        public static final String TYPE_IAMGE = "image";

        /**
         * 选中后视频初始化使用
         */
        public static final String TYPE_VIDEO = "video";
    }

}
