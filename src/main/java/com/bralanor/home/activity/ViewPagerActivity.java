/*
 * Shows a swipeable full-screen gallery of photos and videos that arrive as a PhotoData list in
 * Intent extras. The top-right button changes role with rightTitle and the extras: a save menu, a
 * per-photo delete toggle, or a wider action menu. Saving loads the bitmap through ImageLoader and
 * inserts it into MediaStore. It then looks up the saved file path and has it scanned; the scan
 * callback goes through the handler, which closes the progress dialog. In delete mode, leaving the
 * screen returns the local paths that were not flagged. The data list, the position field,
 * rightTitle and the progress dialog are shared by the pager, the menus and the save flow.
 */
package com.bralanor.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.HackyViewPager;
import com.costum.android.widget.PhotoData;
import com.costum.android.widget.PupButtomDialog;
import com.bralanor.childcare.UmengShareUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.MomentDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.squareup.timessquare.HttpUtils;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import roboguice.util.RoboAsyncTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerActivity extends Activity implements View.OnClickListener {

    private static final String ISLOCKED_ARG = "isLocked";

    /**
     * Neither assigned nor read anywhere in this class.
     */
    private MenuItem menuLockItem;
    private ViewPager mViewPager;
    /**
     * One entry per pager page. Its size is the page count, and setRightTitle keeps the delete
     * flags on the entries themselves.
     */
    private ArrayList<PhotoData> data;
    private boolean titleShow;
    /**
     * Index of the shown page. setTitleText updates it, it is saved in the instance state, and the
     * save callback reads it.
     */
    private int position;
    /**
     * Selects the button mode: SAVA, DEL, or anything else (including the empty string set in
     * homework mode), which opens the four-item action menu.
     */
    private String rightTitle;
    private String homeWorkID;
    private TextView nextView;
    private TextView titleContentView;
    private final static String OF = " of ";
    private View tilteLayout;
    private String fileId;
    Dialog wallDialog;
    private Dialog dialog;
    private final static String SAVA = "保存";
    private final static String DEL = "删除";

    private final static String ING = "正在{text}中，请稍后";

    /**
     * The dialog title and message come from the button's current text, substituted into the ING
     * template.
     */
    private void creatDialog() {
        String text = nextView.getText().toString();
        dialog = DialogUtil.show(this, text, ING.replace("{text}", text));
    }

    /**
     * The class keeps at most one live scanner connection: save disconnects the previous one
     * before making a new one, and onDestroy disconnects the last.
     */
    MediaScannerConnection connection;
    /**
     * Holds a single path to scan once the connection is up.
     */
    class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String savefile;
        public MyMediaScannerConnectionClient(String file) {
            savefile = file;
        }

        @Override
        public void onMediaScannerConnected() {
            if (savefile != null) {
                connection.scanFile(savefile, null);
                // Clearing the path stops a second onMediaScannerConnected call from scanning the
                // same file again.
                savefile = null;
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The scanner reports back off the UI thread, so the path is passed to the handler,
            // which was created with the activity and does the UI work.
            Message msg = new Message();
            msg.obj = path;
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    /**
     * msg.what is not checked, so any message closes the save dialog and shows the success toast
     * with the path in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(dialog!=null) dialog.dismiss();

            String path = (String) msg.obj;
            String message = getString(R.string.image_save_success) + "\r\n" + path;
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        }
    };

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The only factory that lets the caller choose the button label. The others fix it to SAVA or
     * DEL.
     */
    public static void createAndStartActivityWithPhotos(Activity fromActivity, ArrayList<PhotoData> path,
            int position, String title, boolean showTitle, String id) {
        Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
        intent.putExtra("fileId", id);
        intent.putParcelableArrayListExtra("data", path);
        intent.putExtra("titleShow", showTitle);
        intent.putExtra("position", position);
        intent.putExtra("rightTitle", title);
        fromActivity.startActivity(intent);
    }

    /**
     * Wraps a single photo in a one-item list, starting at page 0 with the title bar hidden.
     */
    public static void createAndStartActivityWithPhotos(Activity fromActivity, PhotoData path, String id) {
        Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        list.add(path);
        intent.putExtra("fileId", id);
        intent.putParcelableArrayListExtra("data", list);
        intent.putExtra("position", 0);
        intent.putExtra("titleShow", false);
        intent.putExtra("rightTitle", SAVA);
        fromActivity.startActivity(intent);
    }

    public static void createAndStartActivityWithPhotos(Activity fromActivity, PhotoData path, boolean showTitle, String id) {
        Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        list.add(path);
        intent.putExtra("fileId", id);
        intent.putParcelableArrayListExtra("data", list);
        intent.putExtra("position", 0);
        intent.putExtra("titleShow", showTitle);
        intent.putExtra("rightTitle", SAVA);
        fromActivity.startActivity(intent);
    }

    public static void createAndStartActivityWithPhotos(Activity fromActivity, ArrayList<PhotoData> path,
            int position, boolean showTitle, String id) {
        Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
        intent.putParcelableArrayListExtra("data", path);
        intent.putExtra("fileId", id);
        intent.putExtra("titleShow", showTitle);
        intent.putExtra("position", position);
        intent.putExtra("rightTitle", SAVA);
        fromActivity.startActivity(intent);

    }

    /**
     * The homeworkid extra makes onCreate clear the label and show a save icon, so a click opens
     * the four-item action menu.
     */
    public static void createAndStartActivityWithPhotosHomeWork(Activity fromActivity, ArrayList<PhotoData> path,
            int position, boolean showTitle, String homeworkId, String file) {
        Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
        intent.putParcelableArrayListExtra("data", path);
        intent.putExtra("titleShow", showTitle);
        intent.putExtra("position", position);
        intent.putExtra("rightTitle", SAVA);
        intent.putExtra("homeworkid", homeworkId);
        intent.putExtra("fileId", file);
        fromActivity.startActivity(intent);
    }
    /**
     * Opens delete mode for a result. A null list starts nothing. Strings are turned into
     * PhotoData through PhotoData.feedImageToMe, and the kept paths come back under the "del"
     * extra.
     */
    public static void createDelAndStartActivityWithPhotos(Activity fromActivity, List<String> path, int position, int requestCode) {

        if (path != null) {
            Intent intent = new Intent(fromActivity, ViewPagerActivity.class);
            intent.putParcelableArrayListExtra("data", PhotoData.feedImageToMe(path));
            intent.putExtra("titleShow", true);
            intent.putExtra("position", position);
            intent.putExtra("rightTitle", DEL);
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Toggles the delete flag of the current page's photo and updates the icon.
     */
    private void del() {
        setRightTitle(true);
    }

    /**
     * Returns the DATA column only when the query gives exactly one row. A null uri gives null,
     * zero or several rows give null, and a null cursor throws IllegalArgumentException. The
     * cursor is closed in every case.
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null,
                null);
        String filePath = null;
        if (c == null) {
            throw new IllegalArgumentException("Query on " + uri
                    + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    private void onfinish() {
        if (DEL.equals(rightTitle)) {
            Intent intent = new Intent();
            ArrayList<String> stringlIst = new ArrayList<String>();
            for (PhotoData d : data) {
                if (!d.isDel() && d.getPath() !=null&& d.getPath().contains("file:///")) {
                    stringlIst.add(d.getPath().replace("file:///", "").trim());
                }
            }
            intent.putStringArrayListExtra("del", stringlIst);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The progress dialog is opened first, so each exit path below must close it. A photo that was
     * already saved just shows its stored path, and an empty URL fails at once.
     */
    private void save() {
        creatDialog();
        int index = mViewPager.getCurrentItem();
        PhotoData photoData = data.get(index);
        if(photoData.isSaved()){
            if(dialog!=null) dialog.dismiss();
            ToastShow.show(this, getString(R.string.image_save_success) + "\r\n" + photoData.getSaved());
            return;
        }
        String url = photoData.getPath();
        if (!TextUtils.isEmpty(url)) {
            // loadImage is asynchronous, so save() returns before the file is written. The dialog
            // stays open until a callback or the scan closes it.
            imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(dialog!=null) dialog.dismiss();
                    ToastShow.show(ViewPagerActivity.this, "保存图片失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    String fileName = String.valueOf(imageUri).substring(String.valueOf(imageUri).lastIndexOf("/") + 1);
                    try {
                        // Any exception from the insert or the path lookup shows the storage-full
                        // toast and leaves the saved path empty, so the failure branch below runs
                        // too.
                        String insertImage = android.provider.MediaStore.Images.Media.insertImage(
                                getContentResolver(), loadedImage, fileName, fileName);

                        PhotoData photo = data.get(position);
                        photo.setSaved(getFilePathByContentResolver(ViewPagerActivity.this,Uri.parse(insertImage)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastShow.show(ViewPagerActivity.this, "内存卡内存不足");
                    }
                    // An empty saved path means failure. Otherwise a scan broadcast is sent and a
                    // scanner connection is opened. Its onScanCompleted reaches the handler, which
                    // closes the dialog.
                    if(TextUtils.isEmpty(data.get(position).getSaved())){
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(dialog!=null) dialog.dismiss();
                                ToastShow.show(ViewPagerActivity.this, "保存图片失败");
                            }
                        });
                    }else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(data.get(position).getSaved())));
                        sendBroadcast(intent);
                        // Releases the connection from an earlier save before making a new one.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        connection = new MediaScannerConnection(getBaseContext(), new MyMediaScannerConnectionClient(data.get(position)
                                .getSaved()));
                        connection.connect();
                    }
                }
            });
        } else {
            if(dialog!=null) dialog.dismiss();
            ToastShow.show(this, "保存图片失败");
        }

    }

    /**
     * Syncs the position field with the pager and shows a 1-based counter; the third of five pages
     * reads "3 of 5".
     */
    private void setTitleText() {
        position = mViewPager.getCurrentItem();
        titleContentView.setText(position + 1 + OF + data.size());
    }

    /**
     * The next button acts by mode: SAVA opens the save menu, DEL toggles the flag, and any other
     * label opens the action menu. The back button takes the same path as the hardware back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next:
            if (SAVA.equals(rightTitle)) {
                saveFile();
            } else if (DEL.equals(rightTitle)) {
                del();
            }else{
                caozuo();
            }
            break;
        case R.id.back:
            onfinish();
            break;

        default:
            break;
        }
    }

    /**
     * Homework pages get the four-item menu. Without a fileId, only "save to album" is offered.
     * Otherwise the menu has share, save and post-to-square, and each index matches the order of
     * its label.
     */
    private void saveFile() {
        if (!TextUtils.isEmpty(homeWorkID)) {
            caozuo();
        } else if(TextUtils.isEmpty(fileId)){
            new PupButtomDialog(new String[] { "保存到相册"}, this, new PupButtomDialog.PupEvent() {

                @Override
                public void itemOnClick(final PupButtomDialog dialog, View v, int index) {
                    switch (index) {
                    case 0:
                        save();
                        break;
                    default:
                        break;
                    }
                    dialog.dismiss();
                }
            }).showAtLocation((View) findViewById(R.id.contain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }else {
            new PupButtomDialog(new String[] { "分享", "保存到相册", "发送到广场"}, this, new PupButtomDialog.PupEvent() {

                @Override
                public void itemOnClick(final PupButtomDialog dialog, View v, int index) {
                    switch (index) {
                    case 0:
                        share();
                        break;
                    case 1:
                        save();
                        break;
                    case 2:
                        postSquare();
                        break;
                    default:
                        break;
                    }
                    dialog.dismiss();
                }
            }).showAtLocation((View) findViewById(R.id.contain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    /**
     * Four-item bottom menu. Each index in the switch matches the position of its label in the
     * array.
     */
    private void caozuo() {
        new PupButtomDialog(new String[] { "分享", "保存到相册", "发送到广场","添加到作品墙"}, this, new PupButtomDialog.PupEvent() {

            @Override
            public void itemOnClick(final PupButtomDialog dialog, View v, int index) {
                switch (index) {
                case 0:
                    share();
                    break;
                case 1:
                    save();
                    break;
                case 2:

                    postSquare();
                    break;
                case 3:
                    postWallDialog();
                    break;
                default:
                    break;
                }
                dialog.dismiss();
            }
        }).showAtLocation((View) findViewById(R.id.contain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Shares the current page, passing fileId and the photo path as both the link and the image.
     */
    private void share() {
        int index = mViewPager.getCurrentItem();
        PhotoData photoData = data.get(index);
        UmengShareUtil.getInstance().timeLinerCreatShareLink(ViewPagerActivity.this, fileId, photoData.getPath(), photoData.getPath(),
                "image");
    }

    /**
     * Passes every result to the share utility so share flows started by share() can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengShareUtil.getInstance().callback(requestCode, resultCode, data);
    }

    /**
     * Posting needs a fileId; without one, only a toast is shown. Otherwise it opens
     * NewContainerActivity with extras for the square-type selection screen.
     */
    private void postSquare() {
        if (TextUtils.isEmpty(fileId)) {
            ToastShow.show(this, "非时间线图片，不能发布到广场");
        } else {
            Intent intent = new Intent(this, NewContainerActivity.class);
            int index = mViewPager.getCurrentItem();
            PhotoData photoData = data.get(index);
            intent.putExtra("title", "选择广场发布类型");
            intent.putExtra("key", photoData.getPath());
            intent.putExtra("id", fileId);
            intent.putExtra("type", "fragmentselectsquaretype");
            intent.putExtra("permission", "1");
            startActivity(intent);
        }
    }

    /**
     * postWall runs only from the confirm button of this dialog.
     */
    private void postWallDialog() {
        DialogUtil.showDailogCancle(this, "确定添加到作品墙?", "每个账号每周只能添加10份作品到作品墙", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                postWall();
            }
        });
    }

    /**
     * A background task fills {id} and {classid} in the wall URL with the school and class IDs
     * from EyeApplication. It posts the JSON from WallPostData with the access token and parses
     * the reply as MomentDetail.
     */
    private void postWall() {
        wallDialog = DialogUtil.show(this, "添加到作品墙", "正在添加，请稍后");
        new RoboAsyncTask<Boolean>(getApplicationContext()) {

            @Override
            public Boolean call() throws Exception {
                String path = PropertiesConfig.getApiUrl() + "/schools/{id}/class/{classid}/wall";
                String replace = path.replace("{id}", EyeApplication.getInstance().getSchoolId());
                replace = replace.replace("{classid}", EyeApplication.getInstance().getClassesId());
                int index = mViewPager.getCurrentItem();
                PhotoData photoData = data.get(index);
                WallPostData wallPostData = new WallPostData();
                wallPostData.setId(homeWorkID);
                wallPostData.setUrl(photoData.getPath());
                String content = wallPostData.toJson();
                HttpEntity ret = HttpUtils.postEntity(replace, content, EyeApplication.getInstance().getAccessToken());
                String fromJson = EntityUtils.toString(ret);

                Gson gson = new Gson();

                MomentDetail momentDetail = gson.fromJson(fromJson, new TypeToken<MomentDetail>() {
                }.getType());
                // A failed result is thrown with the server's message, so onException shows that
                // text instead of a generic error.
                if (momentDetail.get_metadata().isSucessful()) {
                    return momentDetail.get_metadata().isSucessful();
                } else {
                    throw new Exception(momentDetail.get_metadata().getMessage());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                DialogUtil.dismiss(wallDialog);
                ToastUtils.show(ViewPagerActivity.this, e.getMessage());
            }

            @Override
            protected void onSuccess(Boolean t) throws Exception {
                DialogUtil.dismiss(wallDialog);
                super.onSuccess(t);

                if (t)
                    ToastUtils.show(ViewPagerActivity.this, "添加成功");
            }
        }.execute();
    }
    /**
     * On first launch the state comes from the Intent, and after recreation from the Bundle
     * written by onSaveInstanceState. homeworkid and fileId are always read from the Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PropertiesConfig.init(this);
        if (savedInstanceState == null) {
            data = getIntent().getParcelableArrayListExtra("data");
            titleShow = getIntent().getBooleanExtra("titleShow", true);
            position = getIntent().getIntExtra("position", 0);
            rightTitle = getIntent().getStringExtra("rightTitle");
        } else {
            data = savedInstanceState.getParcelableArrayList("data");
            titleShow = savedInstanceState.getBoolean("titleShow", true);
            position = savedInstanceState.getInt("position", 0);
            rightTitle = savedInstanceState.getString("rightTitle");
        }

        setContentView(R.layout.view_pager_layout);
        tilteLayout = findViewById(R.id.title_layout);
        nextView = (TextView) findViewById(R.id.next);
        titleContentView = (TextView) findViewById(R.id.title);
        nextView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mViewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(position);


        // With a label, setRightTitle(false) blanks the text in delete mode and the counter is
        // filled. With no label, the button is hidden but still takes up its space.
        if (!TextUtils.isEmpty(rightTitle)) {
            nextView.setText(rightTitle);
            setRightTitle(false);
            setTitleText();
        } else {
            nextView.setVisibility(View.INVISIBLE);
        }
        homeWorkID = getIntent().getStringExtra("homeworkid");
        fileId = getIntent().getStringExtra("fileId");
        // Clearing rightTitle makes onClick fall to its last branch, which opens the action menu,
        // and the label is replaced by a save icon.
        if (!TextUtils.isEmpty(homeWorkID)) {
            rightTitle = "";
            nextView.setText(rightTitle);
            nextView.setBackgroundResource(R.drawable.ic_action_save_dark);
        }
        if (titleShow) {
            titleContentView.setText(position + 1 + OF + data.size());
            setTitleText();
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // After each swipe, the position field and counter follow the new page.
            @Override
            public void onPageSelected(int position) {
                setRightTitle(false);
                setTitleText();
            }

        });
        tilteLayout.setVisibility(titleShow ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Back goes through onfinish so delete mode can return its result. Returning true consumes the
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onfinish();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Writes the state only when the pager is a HackyViewPager, using the same keys onCreate reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
            outState.putParcelableArrayList("data", data);
            outState.putBoolean("titleShow", titleShow);
            outState.putInt("position", position);
            outState.putString("rightTitle", rightTitle);
        }
        Log.d("ViewPagerActivity  onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Acts only in delete mode. A click flips the current photo's flag; if it was already flagged,
     * a toast shows the path from its first "." onward ("/a/b.jpg" gives ".jpg"). The icon then
     * shows the new state.
     */
    public void setRightTitle(boolean isClick) {
        if (DEL.equals(rightTitle)) {
            nextView.setText("");
            if (isClick) {
                int index = mViewPager.getCurrentItem();
                PhotoData photoData = data.get(index);
                if (photoData.isDel()) {
                    String path = photoData.getPath();
                    ToastShow.show(this, "您取消了对图片：" + path.substring(path.indexOf("."), path.length()) + "的发布");
                }
                photoData.changDelStata();
                nextView.setBackgroundResource(photoData.isDel() ? R.drawable.ic_drugs_ok_click : R.drawable.ic_drugs_ok);
            }

        }
    }

    /**
     * Looks up the spinner, image and play overlay inside one inflated page. The overlay shows
     * only for videos, and the spinner and image swap visibility as loading moves on.
     */
    public class MyImageLoadingListener implements ImageLoadingListener{
        private View progressBar;
        private ImageView photoView;
        private View vedioPlayView;

        public MyImageLoadingListener(View view, boolean isVideo) {
            progressBar = view.findViewById(R.id.progressBar);
            photoView = (ImageView) view.findViewById(R.id.imageView);
            vedioPlayView = view.findViewById(R.id.video_play);
            if (isVideo) {
                vedioPlayView.setVisibility(View.VISIBLE);
            }else{
                vedioPlayView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // If the bitmap is null, the image view becomes visible again with no new picture.
            if (loadedImage != null) {
                photoView.setImageBitmap(loadedImage);
            }
        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);

        }

        @Override public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);

        }
    }
     /**
      * Inflates a new page for each position and removes it in destroyItem. isViewFromObject
      * compares by identity because instantiateItem returns the view itself.
      */
     class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.home_image_detail_fragment, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.imageView);

            // Videos show their thumbnail in the pager. getType must be non-null here.
            boolean isVideo = data.get(position).getType().startsWith("video");
            final String url = isVideo ?
                    data.get(position).getThumbnail() :
                    data.get(position).getPath();
            imageLoader.displayImage(url, photoView,
                    new MyImageLoadingListener(view, isVideo));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The tap listener gets the real path, which for a video is what the player opens.
            photoView.setOnViewTapListener(new MyOnclickListener(data.get(position).getPath()));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


    /** 作品墙数据提交 */
    public class WallPostData {
        private String id;
        private String url;

        public WallPostData() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Gson writes the id and url fields, for example {"id":"h1","url":"..."}, and by default
         * leaves out any field that is null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * A tap on a video page opens VideoPlayPlusActivity with the stored URL. A tap on a photo
     * closes the screen only when the title bar is hidden.
     */
    public class MyOnclickListener implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {
        private String url;

        public MyOnclickListener(String url) {
            this.url = url;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            onClick(view);
        }
        @Override
        public void onClick(View v) {
            // The type is read from the current page rather than the page this listener was built
            // for.
            boolean isVideo = data.get(mViewPager.getCurrentItem()).getType().startsWith("video");
            if (isVideo) {
                if (url != null) {
                    Intent intent = new Intent(ViewPagerActivity.this, VideoPlayPlusActivity.class);
                    intent.putExtra("imgUrl",url);
                    intent.putExtra("showLoad",false);
                    ViewPagerActivity.this.startActivity(intent);
                }
            } else {
                if (!titleShow) {
                    finish();
                }
            }
        }
    }

    /**
     * Releases the scanner connection left by the last save, if there is one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.disconnect();
        }
    }
}
