/*
 * Shows a timeline fragment in vp_pages and hosts a publish menu action plus camera and gallery
 * pickers for photos and video. onCreate loads url, title, objectType, permission, circleId,
 * circleName, id, showTarget and type from the Intent or the saved Bundle, defaulting several of
 * them to "" or "0". It then calls configureActionBar, which sets the title and calls setOrg to
 * pick the fragment and commit it with those values as arguments, so the loading must finish
 * first. Results from launched activities return through onActivityResult, which forwards
 * NEW_TOPIC to the current fragment and routes the media request codes to the photo and video
 * handlers.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentFactory;
import com.bralanor.home.activity.fragment.FragmentGrowth;
import com.bralanor.home.activity.fragment.FragmentNoticeTimeline;
import com.bralanor.menu.view.AudioRecorderIndictorView;
import com.bralanor.mobile.util.AvatarLoader;
import com.google.inject.Inject;

/**
 * 圈的时间线和首页的时间线，两个用一个就可以了
 * 
 * 
 */
public class DTimeLineActivity extends ChatBaseActivity {
	
	/**
	 * photoUri is set by takePhoto and videoUri by takeVideo; each is the output location handed
	 * to the camera app, kept so it is known when the result arrives.
	 */
	private Uri photoUri, videoUri;
	// 拍照
	public static final int SELECT_PIC_BY_TACK_PHOTO = 2;
	// 选照片
	public static final int SELECT_PIC_BY_PICK_PHOTO = 3;
	// 拍摄视频
	public static final int SELECT_PIC_BY_TACK_VIDEO = 4;
	// 选视频
	public static final int SELECT_PIC_BY_PICK_VIDEO = 5;
	/** Intent.就是new一个,取名字:主要是区分调用类型 */
	public static final int NEW_TOPIC = 1;
	// 位置请求
	public static final int REQUEST_LOCATION = 11;
	// 查看图片
	public static final int VIEW_IMGAGE = 12;
	// 查看视频
	public static final int VIEW_VIDEO = 13;
	// 查看用户详情
	public static final int VIEW_USER = 800;
	// 查看topic
	public static final int VIEW_TOPIC = 997;
	// 二维码扫描确认
	public static final int QRCODE_CONFIRM = 999;

	// 从相册
	public static final int IMAGE_GALLERY = 998;

	public static final int SHOW_LOCATION = 98;
	public static final int REQUEST_EXIT = 99;

	@Inject
	AvatarLoader avatarLoader;
	@Inject
	ApiWebServiceClientImpl webServiceClient;
	
	/**
	 * Assigned only in setOrg; onActivityResult forwards NEW_TOPIC results to it, so setOrg must
	 * have run before any result is delivered.
	 */
	private Fragment currentFragment;

	
	private String url;
	private String title;
	/**
	 * Stores url and title, then picks the fragment. type "dhome" asks FragmentFactory for an
	 * instance, and any other type gives FragmentNoticeTimeline. An id of "growth" overrides both
	 * choices, so type "notice" with id "growth" yields FragmentGrowth. The fields id, circleId,
	 * circleName and showTarget are read here, so they must already be loaded.
	 */
	private void setOrg(final String url, final String title) {
		this.url = url;
		this.title = title;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if("dhome".equals(type)){
			currentFragment = FragmentFactory.createInstance("dhome");
		}else{
			currentFragment =  new FragmentNoticeTimeline();
		}
		if ("growth".equals(id)) {
			currentFragment = new FragmentGrowth();
		}
		
		// The fragment receives the circle context and display values through its arguments rather
		// than from this activity's fields.
		Bundle mbundle = new Bundle();
		mbundle.putString("id", id);
		mbundle.putString("circleId", circleId);
		mbundle.putString("circleName", circleName);
		mbundle.putString("url",url);
		mbundle.putString("title",title);
		mbundle.putBoolean("showTarget", showTarget);
		currentFragment.setArguments(mbundle);

		
		// replace puts the new fragment in place of whatever vp_pages holds, including a fragment
		// restored after recreation.
		transaction.replace(R.id.vp_pages, currentFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
		
		
	}
	
	/**
	 * Stays "dhome" when neither the Intent nor saved state carries a type, which selects the
	 * FragmentFactory fragment in setOrg.
	 */
	private String type = "dhome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.pager_timeline);

		// First launch: each string extra is copied only when present. permission falls back to
		// "0", and circleId, circleName and id fall back to "".
		if (savedInstanceState == null) {
			if (getIntent().getStringExtra("url") != null) {
				url = getIntent().getStringExtra("url");
			}
			if (getIntent().getStringExtra("title") != null) {
				title = getIntent().getStringExtra(
						"title");
			}

			if (getIntent().getStringExtra(
					"objectType") != null) {
				objectType = getIntent().getStringExtra(
						"objectType");
			}

			if (getIntent().getStringExtra(
					"permission") != null) {
				permission = getIntent().getStringExtra(
						"permission");
			} else {
				// Defaulting to "0" lets onCreateOptionsMenu call equals on permission without a
				// null check and keeps the publish menu hidden.
				permission = "0";
			}

			if (getIntent()
					.getStringExtra("circleId") != null) {
				circleId = getIntent().getStringExtra(
						"circleId");
			} else {
				circleId = "";
			}

			if (getIntent().getStringExtra(
					"circleName") != null) {
				circleName = getIntent().getStringExtra(
						"circleName");
			} else {
				circleName = "";
			}

			if (getIntent().getStringExtra("id") != null) {
				id = getIntent().getStringExtra("id");
			} else {
				id = "";
			}
			
			// showTarget is false when the extra is missing.
			showTarget = getIntent().getBooleanExtra("showTarget", false);
			if(getIntent().getStringExtra("type") != null){
				type = getIntent().getStringExtra("type");
			}
		}else {
			if (savedInstanceState.getString("url") != null) {
				url = savedInstanceState.getString("url");
			}
			if (savedInstanceState.getString("title") != null) {
				title = savedInstanceState
						.getString("title");
			}
			if (savedInstanceState
					.getString("objectType") != null) {
				objectType = savedInstanceState
						.getString("objectType");
			}
			if (savedInstanceState
					.getString("permission") != null) {
				permission = savedInstanceState
						.getString("permission");
			} else {
				permission = "0";
			}

			if (savedInstanceState
					.getString("circleId") != null) {
				circleId = savedInstanceState
						.getString("circleId");
			} else {
				circleId = "";
			}

			if (savedInstanceState
					.getString("circleName") != null) {
				circleName = savedInstanceState
						.getString("circleName");
			} else {
				circleName = "";
			}

			if (savedInstanceState
					.getString("id") != null) {
				id = savedInstanceState.getString("id");
			} else {
				id = "";
			}
			showTarget = savedInstanceState.getBoolean("showTarget",false);
			if(savedInstanceState.getString("type") != null){
				type = savedInstanceState.getString("type");
			}
		}
		// Must run after the fields above are set, because it calls setOrg, which builds the
		// fragment from them.
		configureActionBar();
		rcChatPopup = (LinearLayout) findViewById(R.id.rcChat_popup);
		voice_rcd_hint_anim = (AudioRecorderIndictorView) findViewById(R.id.voice_rcd_hint_anim);
		imgView_home_timeline_bg = (ImageView) findViewById(R.id.imgView_home_timeline_bg);
		homeComposerButtonsShowHideButton = (RelativeLayout) findViewById(R.id.home_composer_buttons_show_hide_button);
		homeComposerButtonsWrapper = (RelativeLayout) findViewById(R.id.home_composer_buttons_wrapper);

		homeComposerButtonsShowHideButton.setOnClickListener(menuClickListener);

	}

	@Override
	public void onSaveInstanceState(final Bundle savedState) {
		super.onSaveInstanceState(savedState);
		 
		// Each null field is written as "", so the restore branch in onCreate finds every key
		// non-null and assigns it.
		savedState.putString("url",url==null?"":url);
		savedState.putString("title",title==null?"":title);
		savedState.putString( "objectType", objectType==null?"":objectType);
		savedState.putString( "permission", permission==null?"":permission);
		savedState.putString( "circleId", circleId==null?"":circleId);
		savedState.putString( "circleName", circleName==null?"":circleName);
		savedState.putString( "id", id==null?"":id);
		savedState.putString("type",type==null?"":type);
		savedState.putBoolean("showTarget",showTarget);
		
	}

	private RelativeLayout homeComposerButtonsShowHideButton;
	private RelativeLayout homeComposerButtonsWrapper;
	LinearLayout rcChatPopup;
	AudioRecorderIndictorView voice_rcd_hint_anim;
	private ImageView imgView_home_timeline_bg;
	private boolean areButtonsShowing;
	private String objectType = "";
	private String permission;
	private String circleId;
	private String circleName;
	private String id;
	private boolean showTarget;
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Configure ActionBar (title, icon, ...)
	 */
	private void configureActionBar() {
		// Enables the up affordance handled by android.R.id.home in onOptionsItemSelected; the
		// title is the value loaded in onCreate.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(title);

		setOrg(url,title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled or failed results skip the dispatch below and go straight to the superclass.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		// NEW_TOPIC comes back from FeedActivity, started by the home_action menu item, and is
		// handled by the fragment.
		case NEW_TOPIC:
			currentFragment.onActivityResult(requestCode, resultCode, data);
			break;
		// The take and pick codes for photos share one handler, which receives the request code to
		// tell them apart; videos do the same below.
		case SELECT_PIC_BY_TACK_PHOTO:
			doPhoto(requestCode, data);
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			doPhoto(requestCode, data);
			break;
		case SELECT_PIC_BY_TACK_VIDEO:
			doVideo(requestCode, data);
			break;
		case SELECT_PIC_BY_PICK_VIDEO:
			doVideo(requestCode, data);
			break;
		// Location results are consumed here and not passed to the superclass.
		case REQUEST_LOCATION:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 有权限时才显示发布菜单
		if (permission.equals("1")) {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds an {@link Intent#ACTION_SEND} {@link Intent} for images.
	 */
	private Intent getDefaultIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/*");
		return intent;

	}

	public static final int PAGE_SIZE = 20;
	public static final int MOMENT_COMMENTS = 10;

	@SuppressWarnings("unused")
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		// 返回
		case android.R.id.home:
			finish();
			break;
		// Opens FeedActivity with the same circle context this screen was given, and the "home"
		// timeline tag, for a result under NEW_TOPIC.
		case R.id.home_action:{
			Intent intent = new Intent(this, FeedActivity.class);
			intent.putExtra("timeline", "home");
			intent.putExtra("objectType", objectType);
			intent.putExtra("circleId", circleId);
			intent.putExtra("circleName", circleName);
			intent.putExtra("id", id);
			intent.putExtra("showTarget", showTarget);
			startActivityForResult(intent, NEW_TOPIC);
			break;
		}
		
		default:
			// Items not handled here, including those from main_menu other than home_action, fall
			// through to the superclass.
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	// 本地视频选择
	private void pickVideo() {
		// Wraps an ACTION_GET_CONTENT request for any video type in a chooser; the pick returns
		// under SELECT_PIC_BY_PICK_VIDEO.
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, "选择本地视频文件"),
				SELECT_PIC_BY_PICK_VIDEO);
	}

	public void pickupVideoSource() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pick_video).setItems(
				R.array.pick_video_where,
				new DialogInterface.OnClickListener() {
					// Index 0 picks an existing video and index 1 records a new one, so this order
					// must match the entries of pick_video_where.
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						switch (which) {
						case 0:
							pickVideo();
							break;
						case 1:
							takeVideo();
							break;
						}
					}
				});
		builder.create().show();
	}

	public void pickupImageSource() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pick_photo).setItems(
				R.array.pick_photo_where,
				new DialogInterface.OnClickListener() {
					// Index 0 opens the gallery and index 1 the camera, so this order must match
					// the entries of pick_photo_where.
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						switch (which) {
						case 0:
							pickPhoto();
							break;
						case 1:
							takePhoto();
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 调用系统摄像头拍照（照片存入媒体库）
	 */
	private void takePhoto() {
		// 判断sd是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Inserting an empty row into the external images table gives a MediaStore URI, which
			// the camera app writes the photo to through EXTRA_OUTPUT.
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			
			ContentValues contentValues = new ContentValues();
			
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			startActivityForResult(openCameraIntent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			// Without mounted external storage, no camera intent is sent and only a long toast is
			// shown.
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		// Asks for any image type through ACTION_GET_CONTENT, with no chooser; the result returns
		// under SELECT_PIC_BY_PICK_PHOTO.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 处理选择照片的结果
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(final int requestCode, final Intent data) {

	}

	private void requestLocation() {
	}

	/**
	 * 调用系统摄像头录像
	 */
	private void takeVideo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断sd是否存在
			Intent i = new Intent(
					android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

			// The recording target comes from CommonUtil and is kept in videoUri alongside the
			// request.
			videoUri = CommonUtil
					.getOutputMediaFileUri(2);

			i.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			// EXTRA_VIDEO_QUALITY 0 requests low quality, and EXTRA_DURATION_LIMIT is in seconds,
			// so recording stops after 70 seconds.
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);// 小、快视频
			i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 70);

			startActivityForResult(i, SELECT_PIC_BY_TACK_VIDEO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void doVideo(final int requestCode, final Intent data) {
	}

	private String mAudioPath;

	private long startTime;

	private void audioAction(String mAudioPath2) {
	}

	private static final int MIN_INTERVAL_TIME = 2000;// 2s

	 

}
