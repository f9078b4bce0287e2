/*
 * Shows the detail screen for one homework item: a header with the author, title, status badge,
 * validity period, text and media, followed by a list of replies. Each load calls initLoader with
 * a fresh id from count. onLoadFinished stores the result in mData. generateData then fills the
 * header through initHeadView and copies the replies into elements, which the adapter shows. Likes
 * are posted by BindLikeTask, and deletion runs on a pool thread that reports back through
 * handler. In family builds, an options item lets the user post a reply, and a successful result
 * from any child screen triggers a reload.
 */
package com.bralanor.home.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.costum.android.widget.PhotoData;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.amr.AmrPlayer;
import com.bralanor.childcare.UmengShareUtil;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.home.activity.VideoPlayPlusActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.home.adapter.ClassHomeWorkDetailAdatper;
import com.bralanor.mobile.ui.RecyclingImageView;
import com.bralanor.mobile.util.CommonHelper;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.DensityUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.Actor;
import com.cylavo.dto.v2.MomentDetail;
import com.cylavo.dto.v2.MomentObjectAttachment;
import com.cylavo.dto.v3.DeleteHomeBookDetailResponseEntity;
import com.cylavo.dto.v3.HomeWorkDetailEntity;
import com.cylavo.dto.v3.HomeWorkDetailResponseEntity;
import com.cylavo.dto.v3.MomentObject;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.loader.ClassHomeWorkDetailLoader;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.PrefUtils;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情
 * 
 */
public class FragmentHomeWorkDetail extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<HomeWorkDetailResponseEntity> {

	private boolean mHasMoreData = true;
	/**
	 * Paging marker. The empty string means a first load has not yet succeeded, and it becomes
	 * null after any successful load. onLoadFinished uses TextUtils.isEmpty on it to choose
	 * between the no-data view and keeping the list visible.
	 */
	private String lastID = "";
	private String pageSize = "20";
	private FragmentHomeWorkDetail mContext;
	/**
	 * Homework id taken from the "key" argument. It is passed to every loader, sent as fileId to
	 * the video player, and substituted into the delete URL.
	 */
	private String mHomeWorkId = "";
	private Activity mActivity;
	/**
	 * Reply rows backing the adapter. The adapter receives this list object in configureList, so
	 * generateData changes it in place and notifyDataSetChanged then displays the new contents.
	 */
	private List<TimelineResponseData> elements;
	protected TextView loadingText;
	protected LoadingImageView loadingImageView;
	protected RelativeLayout emptyDataView;
	protected RelativeLayout retryLayout;
	protected TextView retryConnectButtonId;
	protected AutoListView listView;
	private ClassHomeWorkDetailAdatper mAdapter;
	protected boolean listShown;
	/**
	 * Image attachments of the header, in the order their cells were added. initTypeView clears
	 * it, loadImage appends to it, and the photo pager reads it when a thumbnail is clicked.
	 */
	public List<MomentObjectAttachment> listAttachments = new ArrayList<MomentObjectAttachment>();
	/**
	 * Like icon found by initHeadView. BindLikeTask disables it and swaps its image after a
	 * successful like.
	 */
	RecyclingImageView moment_action_like_img;
	private View headView;
	/**
	 * Last successfully loaded detail, null until the first success. The options menu, the header
	 * and header-row clicks depend on it.
	 */
	private HomeWorkDetailEntity mData;

	/**
	 * Inflated once in onActivityCreated. linkView stays hidden until a "link" media type makes it
	 * visible.
	 */
	private ViewStub linkViewStub;
	LinearLayout linkView;

	/**
	 * Reads the homework id from the "key" argument. The options menu stays off until loaded data
	 * turns it on.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActivity().getActionBar();
		if (getArguments() != null)
			mHomeWorkId = getArguments().getString("key");
		setHasOptionsMenu(false);
	}

	/**
	 * The header is inflated and added with addHeaderView before configureList calls setAdapter,
	 * because older ListView versions accept header views only before an adapter is set. The
	 * header stays invisible until initHeadView fills it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadingText = (TextView) getView().findViewById(
				R.id.webview_loading_text);
		loadingImageView = (LoadingImageView) getView().findViewById(
				R.id.loading_imageView);
		retryLayout = (RelativeLayout) getView().findViewById(
				R.id.viewpager_retry_layout);
		emptyDataView = (RelativeLayout) getView().findViewById(
				R.id.empty_data_view);
		retryConnectButtonId = (TextView) getView().findViewById(
				R.id.retry_connect_button_id);
		listView = (AutoListView) getView().findViewById(
				R.id.listview_homework_item);

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.topic_detail_header, null);
		linkViewStub = (ViewStub) headView.findViewById(R.id.link_stub);
		linkView = (LinearLayout) linkViewStub.inflate();
		linkView.setVisibility(View.GONE);
		listView.addHeaderView(headView);
		headView.setVisibility(View.INVISIBLE);
		mContext = this;
		elements = new ArrayList<TimelineResponseData>();
		configureList(getActivity(), listView);
		setHasOptionsMenu(false);

		// Pull-to-refresh starts a loader under a new id. initLoader with an id already in use
		// would reuse that loader and redeliver its cached result instead of fetching again.
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				lastID = "";
				getLoaderManager().initLoader(count++, null,
						FragmentHomeWorkDetail.this);
			}
		});
		// The whole reply list arrives in one response, so load-more only clears the footer state.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				listView.onLoadComplete();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(parent, view, position, id);
			}
		});
		// Offline at start: the retry layout is shown, and its button shows the loading view and
		// then calls reLoad. When online, the first load starts at once, with loader id 1 since
		// count starts at 1.
		if (!NetworkHelper.isNetworkAvailable(getActivity(), false)) {
			showNoNetwork();
			retryConnectButtonId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingData();
					reLoad();
				}
			});
		} else {
			getLoaderManager().initLoader(count++, null,
					FragmentHomeWorkDetail.this);
		}
		getView().findViewById(R.id.home_book_detail_commit).setVisibility(
				View.GONE);

		// Resets the list's refresh and load-more indicators so no spinner stays visible before
		// data arrives.
		listView.onLoadComplete();
		listView.onRefreshComplete();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		if (PropertiesConfig.isFamily()) {
			inflater.inflate(R.menu.feedback, menu);
			MenuItem item = menu.findItem(R.id.action_feedback);
			item.setTitle(PropertiesConfig.isFamily() ? "提交互动" : "");
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem view) {
					if (PropertiesConfig.isFamily()) {
						// Without loaded data there is no object id to pass, so a toast is shown
						// instead of opening the screen.
						if (mData != null && mData.getObject() != null) {
							Intent i = new Intent(getActivity(),
									FeedActivity.class);
							i.putExtra("objectType", "homework");
							i.putExtra("timeline", "home");
							i.putExtra("circleId", mData.getObject().getId());
							i.putExtra("circleName","fragmentworkdetailcircleName");
							startActivityForResult(i, 102);
						} else {
							ToastShow.show(getActivity(), "程序错误");
						}

					}
					return true;
				}
			});
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts a fresh load under a new loader id, for the same reason as pull-to-refresh.
	 */
	public void reLoad() {
		getLoaderManager().initLoader(count++, null,
				FragmentHomeWorkDetail.this);
	}

	/**
	 * Shows the empty-data container with the loading text and hides the list and retry layout.
	 * Resources are read through mActivity, which onCreateView cached.
	 */
	private void showLoadingData() {
		if (getActivity() != null) {
			listView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			emptyDataView.setVisibility(View.VISIBLE);

			loadingText.setText(mActivity.getResources().getString(
					R.string.sns_loading));

		}
	}

	/**
	 * Reuses the loading container for the empty state by swapping its background to the no-data
	 * picture and its text to the no-news string.
	 */
	private void showNoData() {
		if (getActivity() != null) {
			listView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			emptyDataView.setVisibility(View.VISIBLE);
			loadingImageView.startAnimation();
			loadingImageView
					.setBackgroundResource(R.drawable.myapp_non_download_img);
			loadingText.setText(mActivity.getResources().getString(
					R.string.no_news));
		}
	}

	/**
	 * Unlike the other state methods, this has no activity check. It is called from
	 * onActivityCreated, where the activity is attached.
	 */
	private void showNoNetwork() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		emptyDataView.setVisibility(View.GONE);
		loadingImageView.startAnimation();
		loadingText
				.setText(mActivity.getResources().getString(R.string.no_news));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The activity is cached here because showLoadingData, showNoData, showNoNetwork and
		// ListAttachmentsOnClickListener read resources or show toasts through mActivity.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_home_work_detail, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			showLoadingData();
			getLoaderManager().initLoader(count++, null,
					FragmentHomeWorkDetail.this);
		} else if (resultCode == 2) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		// Drops view references when the view is destroyed. Callbacks that arrive later, such as
		// onLoadFinished, check listView for null before touching it.
		listShown = false;
		retryLayout = null;
		emptyDataView = null;
		listView = null;
		loadingText = null;
		loadingImageView = null;
		super.onDestroyView();
	}

	/**
	 * Resets the paging state and starts a load under a new loader id.
	 */
	public void forceRefresh() {
		mHasMoreData = true;
		lastID = "";
		getLoaderManager()
				.initLoader(count++, null, FragmentHomeWorkDetail.this);
	}

	/**
	 * Binds an adapter over elements to this.listView, using the activity's application context,
	 * inflater and application.
	 */
	protected void configureList(Activity activity, ListView listView) {
		mAdapter = new ClassHomeWorkDetailAdatper(activity
				.getApplicationContext(), activity, activity
				.getLayoutInflater(), elements, activity.getApplication());
		this.listView.setAdapter(mAdapter);
	}

	protected boolean isUsable() {
		return getActivity() != null;
	}

	/**
	 * Positions 0 and 1 reopen the homework itself by id in TopicDetailActivity, with commenting
	 * off and delhomework on. Higher positions open one reply. For example, position 5 maps to
	 * adapter item 3.
	 */
	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		if(position <=1){
			Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
			// mData is null before the first successful load, so a header tap then does nothing.
			if (mData != null) {
				intent.putExtra("id", mData.getId());
				intent.putExtra("showlistreadorunread", false);
				intent.putExtra("canComment", false);
				intent.putExtra("delhomework", true);
				startActivityForResult(intent, 997);
				getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
			}
		}else{
			// the first two list positions belong to the header rows
			TimelineResponseData item = mAdapter.getItem(position - 2);

			if (item == null || item.getObject() == null) {
				return;
			}

			Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
			intent.putExtra("moment", item);
			intent.putExtra("showlistreadorunread", false);
			startActivityForResult(intent, 997);
			getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
		}
	}

	/**
	 * Builds a new loader for mHomeWorkId on every call. Because count starts at 1 and only
	 * increases, the ids used in this class are never 0.
	 */
	@Override
	public Loader<HomeWorkDetailResponseEntity> onCreateLoader(int id,
			Bundle args) {
		if (id == 0) {
			lastID = "";
		}
		return new ClassHomeWorkDetailLoader(getActivity(), mHomeWorkId);
	}

	/**
	 * Flattens the loaded HomeWorkDetailEntity into the TimelineResponseData and MomentObject
	 * shape that the header code reads. It then replaces elements with the reply items. Nothing
	 * happens if the activity is gone or no object was loaded.
	 */
	private void generateData() {
		if (getActivity() == null || mData == null || mData.getObject() == null) {
			return;
		}

		elements.clear();
		TimelineResponseData mom_Data = new TimelineResponseData();
		mom_Data.setActor(mData.getActor());
		mom_Data.setId(mData.getId());
		mom_Data.setPublished(mData.getPublished());
		mom_Data.setSource(mData.getSource());

		mom_Data.setStatus(mData.getStatus());
		mom_Data.setLiked(mData.isLiked());

		MomentObject o = new MomentObject();
		o.setContent(mData.getObject().getContent());
		o.setMediaType(mData.getObject().getMediaType());
		o.setObjectType(mData.getObject().getObjectType());

		// A missing likes block becomes the text "0". Otherwise the total is converted to text,
		// for example 7 becomes "7", and the header shows it as the like count.
		o.setLikes(mData.getObject().getLikes() == null ? "0" : String
				.valueOf(mData.getObject().getLikes().getTotal()));
		o.setComments(String.valueOf(mData.getObject().getComments()));
		o.setViews(mData.getObject().getViews());
		o.setAttachments(mData.getObject().getAttachments());
		o.setParticipants(mData.getObject().getParticipants());
		o.setStartTime(mData.getObject().getStartTime());
		o.setEndTime(mData.getObject().getEndTime());
		o.setId(mData.getObject().getId());
		o.setUrl(mData.getObject().getUrl());
		o.setThumbnail(mData.getObject().getThumbnail());
		mom_Data.setObject(o);

		initHeadView(mom_Data);

		elements.clear();
		// getReplies() is dereferenced without a null check. When the total is zero or negative,
		// or the items are null, elements stays empty and only the header shows.
		if (mData.getObject().getReplies().getTotal() <= 0
				|| mData.getObject().getReplies().getItems() == null) {
			return;
		}

		for (TimelineResponseData timelineResponseData : mData.getObject()
				.getReplies().getItems()) {

			elements.add(timelineResponseData);
		}
	}

	/**
	 * Fills the header views. They are found through getView(), which works because headView is
	 * attached to this fragment's list. Click listeners are set here: the avatar opens the
	 * author's page, and both the like count and the like icon send a like.
	 */
	private void initHeadView(final TimelineResponseData data) {
		headView.setVisibility(View.VISIBLE);
		ImageView talk_bigheadimg = (ImageView) getView().findViewById(
				R.id.bigHead_imageView);
		ImageLoaderUtil.load(getActivity(), data.getActor().getPic(),
				R.drawable.touxiang_moren, talk_bigheadimg);
		talk_bigheadimg.setTag(data.getActor());
		talk_bigheadimg.setOnClickListener(viewUser);
		TextView talk_userName = (TextView) getView().findViewById(
				R.id.content_userName_textView);
		// When the actor has no display name, the signed-in account's full name is shown instead.
		String userName = data.getActor().getDisplayName() == null ? EyeApplication
				.getInstance().mAccessTokenManager.getmFullName()
				: data.getActor().getDisplayName();
		talk_userName.setText(userName == null ? "" : userName);

		TextView textView3 = (TextView) getView().findViewById(
				R.id.context_title);
		textView3
				.setText(data.getObject().getTitle() == null ? ""
						: data.getObject().getTitle());
		TextView img = (TextView) getView().findViewById(R.id.fav_important);
		// Status "0" means in progress, and only that state turns on the reply menu in family
		// builds. "1" means done. Any other value, including null, is shown as not started.
		// onLoadFinished turns the menu on just before calling generateData, so the choice made
		// here is the one that remains.
		if ("0".equals(data.getStatus())) {
			if (PropertiesConfig.isFamily())
				setHasOptionsMenu(true);
			img.setText("正在进行");
			img.setBackgroundResource(R.drawable.fav_homework_status_blue);
		} else if ("1".equals(data.getStatus())) {
			if (PropertiesConfig.isFamily())
				setHasOptionsMenu(false);
			img.setText("已完成");
			img.setBackgroundResource(R.drawable.fav_homework_status_green);
		} else {
			if (PropertiesConfig.isFamily())
				setHasOptionsMenu(false);
			img.setText("未开始");
			img.setBackgroundResource(R.drawable.fav_homework_status_cs);
		}
		img.setVisibility(View.VISIBLE);
		img.setPadding(DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 1),
				DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 1));
		TextView talk_contentTime = (TextView) getView().findViewById(
				R.id.talk_contentTime_textView);
		TextView textView = (TextView) getView().findViewById(R.id.textView3);
		textView.setText("有效期：");
		// The validity period is set only when both times are non-zero, and each is formatted from
		// its millisecond value.
		if (data.getObject().getStartTime() != 0
				&& data.getObject().getEndTime() != 0) {
			talk_contentTime.setText(CommonUtil
					.convertTimeInMillis2DateForRecipe(String.valueOf(data
							.getObject().getStartTime()))
					+ "-"
					+ CommonUtil.convertTimeInMillis2DateForRecipe(String
							.valueOf(data.getObject().getEndTime())));
		}
		TextView title = (TextView) getView().findViewById(
				R.id.talk_content_textView);
		title.setText(data.getObject().getContent() == null ? "" : data
				.getObject().getContent());

		RecyclingImageView moment_action_comments_img = (RecyclingImageView) getView()
				.findViewById(R.id.moment_action_comments_img);
		moment_action_comments_img.setVisibility(View.INVISIBLE);

		TextView textView4 = (TextView) getView().findViewById(
				R.id.talk_commentNums_textView);
		textView4.setVisibility(View.INVISIBLE);

		final TextView talk_likeNums_textView = (TextView) getView()
				.findViewById(R.id.talk_likeNums_textView);
		talk_likeNums_textView.setText(data.getObject().getLikes());

		TextView talk_viewNums_textView = (TextView) getView().findViewById(
				R.id.talk_viewNums_textView);
		moment_action_like_img = (RecyclingImageView) getView().findViewById(
				R.id.moment_action_like_img);
		talk_viewNums_textView.setText("" + data.getObject().getViews());

		// The moment id is stored in the tag so both like click handlers can read it.
		talk_likeNums_textView.setTag(data.getId());
		talk_likeNums_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v instanceof TextView) {
					String id = (String) v.getTag();
					TextView t = (TextView) v;
					bindLikeData(t, id);
				}
			}
		});

		moment_action_like_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) talk_likeNums_textView.getTag();
				bindLikeData(talk_likeNums_textView, id);
			}
		});

		if (data.isLiked()) {
			moment_action_like_img.setImageResource(R.drawable.btn_good_click);
		} else {
			moment_action_like_img.setImageResource(R.drawable.moment_action_like);
		}

		// An item already liked has both like controls disabled. BindLikeTask applies the same
		// change after a successful like.
		talk_likeNums_textView.setClickable(data.isLiked() ? false : true);
		moment_action_like_img.setClickable(data.isLiked() ? false : true);

		initTypeView(data);
	}

	/** 页面类型子视图变更 **/
	private void initTypeView(final TimelineResponseData data) {

		ImageView talk_content_imageView = (ImageView) getView().findViewById(
				R.id.talk_content_imageView);
		ImageView talk_mask_imageView = (ImageView) getView().findViewById(
				R.id.talk_mask_imageView);
		listAttachments.clear();
		View tableView = getView().findViewById(R.id.talk_content_imageGrid);
		TableRow row1 = (TableRow) tableView.findViewById(R.id.table_row_one);
		TableRow row2 = (TableRow) tableView.findViewById(R.id.table_row_two);
		TableRow row3 = (TableRow) tableView
				.findViewById(R.id.table_row_three);
		row1.removeAllViews();
		row2.removeAllViews();
		row3.removeAllViews();
		if (TextUtils.isEmpty(data.getObject().getMediaType())) {
			return;
		}
		// For "image" or "audio" objects, each attachment is routed by its own media type, and
		// attachments without a type are skipped. All audio attachments share one button, so the
		// last one processed sets its label and URL.
		if (data.getObject().getMediaType().startsWith("image")
				|| data.getObject().getMediaType().startsWith("audio")) {
			if (data.getObject().getAttachments() != null
					&& data.getObject().getAttachments().size() > 0) {
				int count = data.getObject().getAttachments().size();
				for (int i = 0; i < count; i++) {
					MomentObjectAttachment momentObjectAttachment = data
							.getObject().getAttachments().get(i);
					String mediatype = momentObjectAttachment.getMediaType();
					if (mediatype != null) {
						if (mediatype.startsWith("image")) {
							loadImage(momentObjectAttachment, data);
						} else if (mediatype.startsWith("audio")) {
							final Button voiceBtn = (Button) getView()
									.findViewById(
											R.id.feed_comment_content_audio_for_image);
							String duration = momentObjectAttachment
									.getDuration();
							if (TextUtils.isEmpty(duration))
								duration = "";
							// The label is the duration followed by a double-quote mark, so an
							// empty duration shows only that mark.
							voiceBtn.setText(duration + "\"");
							voiceBtn.setVisibility(View.VISIBLE);
							voiceBtn.setTag(momentObjectAttachment.getUrl());
							voiceBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									String voicePath = (String) voiceBtn
											.getTag();
									// The test amounts to recordId being non-null and equal to
									// voicePath. In that case playback toggles between stop and
									// playAgain. Otherwise the new clip starts, and the player is
									// stopped when it completes.
									if (voicePath.length() > 0) {
										String recordId = AmrPlayer
												.getInstance().getFileName();
										// same recording toggles playback, otherwise start a new one
										if (recordId != null
												&& (recordId == null || voicePath
														.equals(recordId))) {
											if (recordId != null
													&& voicePath
															.equals(recordId)) {
												if (AmrPlayer.getInstance()
														.isPlaying()) {
													AmrPlayer.getInstance()
															.stopPlay();
												} else {
													AmrPlayer.playAgain();
												}
											}
										} else {
											AmrPlayer.startPlay(voicePath,
													new MediaPlayer.OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer mp) {
															AmrPlayer
																	.getInstance()
																	.stopPlay();
														}
													}, voiceBtn);
										}
									}
								}
							});
						}
					}
				}
			}
		} else if (data.getObject().getMediaType().startsWith("video")) {

			// Video shows the thumbnail with a mask overlay. A tap needs the object URL, sets the
			// share actor, and opens the player with the URL, the homework id and the thumbnail.
			ImageLoaderUtil.load(getActivity(), data.getObject()
					.getThumbnail(), R.drawable.image_default,
					talk_content_imageView);
			talk_content_imageView.setVisibility(View.VISIBLE);
			talk_content_imageView.setTag(data);
			talk_mask_imageView.setVisibility(View.VISIBLE);

			talk_content_imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TimelineResponseData imageData = (TimelineResponseData) ((ImageView) v)
							.getTag();
					if (imageData == null || imageData.getObject() == null
							|| imageData.getObject().getUrl() == null) {
						ToastUtils.show(getActivity(), "视频地址错误.");
					} else {
						UmengShareUtil
								.getInstance()
								.setShareActor(
										getActivity(),
										imageData.getActor().getId(),
										imageData.getActor().getDisplayName(),
										imageData.getObject().getTitle(),
										imageData.getObject().getContent());
						Intent intent = new Intent(v.getContext(),
								VideoPlayPlusActivity.class);
						intent.putExtra("imgUrl", imageData
								.getObject().getUrl());
						intent.putExtra("fileId", mHomeWorkId);
						intent.putExtra("image", imageData
								.getObject().getThumbnail());
						startActivityForResult(intent, 13);
					}
				}
			});

		} else if (data.getObject().getMediaType().startsWith("link")) {
			// The link card shows the title (empty when null) and the URL. A tap opens the URL in
			// WebViewActivity, using the title text.
			linkView.setVisibility(View.VISIBLE);
			final TextView titletext = (TextView) linkView
					.findViewById(R.id.titletext);
			final TextView righttext = (TextView) linkView
					.findViewById(R.id.righttext);
			titletext
					.setText(data.getObject().getTitle() != null ? data
							.getObject().getTitle() : "");
			righttext.setText(data.getObject().getUrl());
			linkView.setTag(data.getObject().getUrl());
			linkView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String url = (String) view.getTag();
					Intent i = new Intent(view.getContext(),
							WebViewActivity.class);

					i.putExtra("weburl", url);
					i.putExtra("title", titletext.getText());
					startActivityForResult(i, 10000);
				}
			});
		} else if (data.getObject().getMediaType().startsWith("text")) {

		}

	}

	/**
	 * Appends the attachment, then places its thumbnail cell in the first row that holds fewer
	 * than three cells, so at most nine cells are shown. The click position is the total cell
	 * count minus one. For example, the fourth image goes to row two, giving a total of 4 and
	 * position 3, which is its index in listAttachments.
	 */
	public void loadImage(MomentObjectAttachment data,
			final TimelineResponseData momentData) {

		listAttachments.add(data);
		View tableView = getView().findViewById(R.id.talk_content_imageGrid);
		TableRow row1 = (TableRow) tableView.findViewById(R.id.table_row_one);
		TableRow row2 = (TableRow) tableView.findViewById(R.id.table_row_two);
		TableRow row3 = (TableRow) tableView
				.findViewById(R.id.table_row_three);
		View childView = null;
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childView = inflater.inflate(R.layout.sns_gridview_item, null);
		final ImageView imageView = ((ImageView) childView
				.findViewById(R.id.image));
		imageView.setTag(data.getUrl());

		ImageLoaderUtil
				.load(getActivity(), data.getThumbnail(),
						R.drawable.image_default, imageView);
		if (row1.getChildCount() < 3) {
			row1.addView(childView);
		} else if (row2.getChildCount() < 3) {
			row2.addView(childView);
		} else if (row3.getChildCount() < 3) {
			row3.addView(childView);
		}
		int position = row1.getChildCount() + row2.getChildCount()
				+ row3.getChildCount();
		imageView.setOnClickListener(new ListAttachmentsOnClickListener(
				position - 1, momentData));
	}

	/**
	 * Holds one thumbnail's index and its moment. Because listAttachments is read at click time,
	 * the pager receives every image in the header and opens at this index.
	 */
	public class ListAttachmentsOnClickListener implements View.OnClickListener {

		private int position;
		private String id;
		private TimelineResponseData timelineResponseData;

		public ListAttachmentsOnClickListener(final int position,
				TimelineResponseData timelineResponseData) {
			this.position = position;
			this.id = timelineResponseData.getId();
			this.timelineResponseData = timelineResponseData;
		}

		@Override
		public void onClick(View view) {
			// Any missing actor, object or object URL ends in an error toast, and the pager does
			// not open.
			if (getActivity() == null || timelineResponseData.getActor() == null
					|| timelineResponseData == null
					|| timelineResponseData.getObject() == null
					|| timelineResponseData.getObject().getUrl() == null) {
				ToastUtils.show(mActivity, "图片地址错误");
			} else {
				UmengShareUtil
						.getInstance()
						.setShareActor(
								getActivity(),
								timelineResponseData.getActor().getId(),
								timelineResponseData.getActor()
										.getDisplayName(),
								timelineResponseData.getObject().getTitle(),
								timelineResponseData.getObject().getContent());
				ViewPagerActivity.createAndStartActivityWithPhotos(
						getActivity(),
						PhotoData.listAttachmentsToMe(listAttachments),
						position, true, id);
			}
		}

	}

	/**
	 * Checks the network first and shows a toast when it is unavailable. Otherwise it posts the
	 * like in the background, updating the given count view.
	 */
	private void bindLikeData(TextView largeNum, String id) {
		if (!NetworkHelper.isNetworkAvailable(getActivity(), true)) {
			ToastShow.show(getActivity(), "网络连接失败");
		} else {
			new BindLikeTask(getActivity(), largeNum, id).execute();
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, posts the like off the main thread, and on success
	 * updates the count and like controls on the main thread.
	 */
	class BindLikeTask extends AsyncTask<Void, Void, MomentDetail> {

		ProgressDialog pd;
		Context context;
		TextView textView;
		String id;

		public BindLikeTask(Context context, TextView textView, String id) {
			this.context = context;
			this.textView = textView;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(this.context);
			pd.setTitle("努力加载中...");
			pd.setMessage("请稍候.");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onPostExecute(MomentDetail response) {
			if (response != null && response.get_metadata().isSucessful()) {

				String likes = textView.getText().toString().trim();
				// The count text is incremented by one, and empty text counts as zero. For
				// example, "5" becomes "6" and "" becomes "1".
				int num = (likes.length() == 0 ? 0 : Integer.valueOf(likes)) + 1;
				textView.setText("" + num);
				moment_action_like_img.setClickable(false);
				textView.setClickable(false);
				moment_action_like_img.setImageResource(R.drawable.btn_good_click);
			} else if (response != null){
				CommonHelper.display(getActivity(), response.get_metadata()
						.getMessage());
			}

			if (pd != null) {
				pd.dismiss();
			}
		}

		@Override
		protected MomentDetail doInBackground(Void... params) {
			Gson gson = new Gson();
			ApiWebServiceClientImpl client = new ApiWebServiceClientImpl();
			MomentDetail response = null;
			try {
				response = gson.fromJson(client.likeMoment(id),
						new TypeToken<MomentDetail>() {
						}.getType());
			} catch (Exception e) {

			}
			return response;
		}
	}

	/**
	 * Loader id counter. Each load takes the current value and increments it, so every load uses
	 * an id that has not been used before.
	 */
	int count = 1;

	@Override
	public void onLoadFinished(
			Loader<HomeWorkDetailResponseEntity> paramLoader,
			HomeWorkDetailResponseEntity response) {
		// Clears the pull and load-more indicators first, whether or not the load succeeded.
		if (listView != null) {
			listView.onRefreshComplete();
			listView.onLoadComplete();
		}
		// Success needs a response, data and successful metadata. The containers are switched to
		// show the list, and the paging marker becomes null.
		if (response != null && response.getData() != null
				&& response.get_metadata().isSucessful()) {
			mData = response.getData();

			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			if (lastID != null) {
				mHasMoreData = false;
				lastID = null;
			}

			setHasOptionsMenu(mData == null ? false : true);
			generateData();
			mAdapter.notifyDataSetChanged();
		} else {
			// Failure keeps the menu only if an earlier load succeeded. Data that came with
			// unsuccessful metadata keeps the list visible.
			setHasOptionsMenu(mData != null);

			if (response != null && response.getData() != null) {
				mHasMoreData = false;
				emptyDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				mAdapter.notifyDataSetChanged();
			} else {
				// With no data, an empty or null lastID shows the no-data view. This covers a
				// first load that never succeeded, and also a failed reload after an earlier
				// success, because success sets lastID to null.
				if (TextUtils.isEmpty(lastID) == true) {
					mHasMoreData = false;

					mAdapter.notifyDataSetChanged();

					showNoData();
				} else {
					mHasMoreData = false;
					emptyDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					mAdapter.notifyDataSetChanged();
				}

			}
			// Every failed response that carries metadata shows its server message as a toast.
			if (response != null && response.get_metadata() != null) {
				ToastShow
						.show(getActivity(), response.get_metadata().getMessage());
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<HomeWorkDetailResponseEntity> paramLoader) {

	}

	/**
	 * The avatar's tag holds the Actor. A tap opens that user's page, using the actor id as "key"
	 * and the display name as the title.
	 */
	View.OnClickListener viewUser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Actor user = (Actor) v.getTag();
			Intent intent = new Intent(getActivity(), NewContainerActivity.class);
			intent.putExtra("key", user.getId());
			intent.putExtra("type", "user");
			intent.putExtra("title", user.getDisplayName());
			startActivity(intent);
		}
	};

	/**
	 * Progress dialog shown by onDelete and dismissed by handler.
	 */
	ProgressDialog delingDialog;
	/**
	 * Receives the delete result. The dialog is dismissed before the activity check, so it closes
	 * even when the fragment is detached. A what of 1 reports failure. A what of 2 reports
	 * success, sets RESULT_OK and finishes the host activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismiss(delingDialog);
			if (FragmentHomeWorkDetail.this.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				ToastShow.show(FragmentHomeWorkDetail.this.getActivity(), "删除互动失败");
				break;
			case 2:
				ToastShow.show(FragmentHomeWorkDetail.this.getActivity(), "删除互动成功");
				FragmentHomeWorkDetail.this.getActivity().setResult(
						Activity.RESULT_OK);
				FragmentHomeWorkDetail.this.getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends a DELETE for this homework on a pool thread, using the stored access token. msg.what
	 * starts at 1 and becomes 2 only when the JSON parses and its metadata reports success. A null
	 * body or any exception leaves it at 1, and the handler then shows the failure toast.
	 */
	public void onDelete() {
		delingDialog = DialogUtil.show(getActivity(), "正在删除中...", "请稍候");
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				Gson gson = new Gson();
				Message msg = new Message();
				msg.what = 1;
				try {
					String json = CylaVoRestClient
							.del("/homeworks/{id}"
									.replace(
											"{id}",
											FragmentHomeWorkDetail.this.mHomeWorkId),
									PrefUtils.getAccessToken(FragmentHomeWorkDetail.this
											.getActivity()));

					if (json != null) {
						DeleteHomeBookDetailResponseEntity metadata = gson
								.fromJson(
										json,
										new TypeToken<DeleteHomeBookDetailResponseEntity>() {
										}.getType());
						if (metadata != null
								&& metadata.get_metadata().isSucessful()) {
							msg.what = 2;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("HomeworkDetail");
		UmengUtil.getInstance().onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("HomeworkDetail");
		UmengUtil.getInstance().onResume(getActivity());
	}

}
