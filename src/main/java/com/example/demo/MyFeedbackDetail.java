/*
 * Shows the comment thread of one support ticket, whose id comes from the intent extra "id", and
 * lets the user reply with text and up to six images. onCreate looks up the layout by name through
 * ResourceIDFinder, then initViews binds each view by name and stops at the first one that is
 * missing; loadComments runs only if every view was found. Submitting either posts the reply at
 * once or first starts AttachmentUploadThread. That thread uploads each file off the main thread,
 * gathers the returned attachments into uploadedAttachments and attachmentCache, and posts message
 * 3 to handler so submitReply runs back on the UI thread. onActivityResult adds camera or gallery
 * images to selectedFiles with a preview, and a long press on a failed comment resends it.
 */
package com.example.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavia.cyvelix.OrderAttributeActivity;
import com.kf5.support.async.http.volley.AuthFailureError;
import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5StringRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.kf5.support.imageloader.core.KF5ImageLoader;
import com.kf5.support.imageloader.core.SupportImageLoaderConfiguration;
import com.kf5.support.imageloader.core.listener.PauseOnScrollListener;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.FileSizeUtil;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackDetail extends Activity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_CHOOSE_FILE = 100;
	private static final int REQUEST_CAPTURE_PICTURE = 200;
	private LinearLayout footerView;
	private ProgressBar footerProgressBar;
	private TextView messageDetail;

	/**
	 * Paging values copied from the load response by handleComments.
	 */
	private int previousPage;
	private int nextPage;
	private int totalCount;
	private ImageView chooseImage;

	private RelativeLayout sendLayout;
	private ImageView returnImage;
	private TextView submitButton;
	private EditText contentEdit;
	private LinearLayout imageContainer;
	private ListView listView;
	private KF5RequestQueue requestQueue;
	private ProgressDialogView progressDialog;
	private List<Comment> comments;
	/**
	 * Files picked for the next reply, kept in the same order as their preview views in
	 * imageContainer; cleared when a reply response arrives.
	 */
	private List<File> selectedFiles = new ArrayList<File>();
	/**
	 * Server attachments whose tokens go into the "uploads" parameter; the upload thread fills it,
	 * and it is cleared before each upload run and again once submitReply has built its
	 * parameters.
	 */
	private List<Attachment> uploadedAttachments = new ArrayList<Attachment>();
	/**
	 * Uploaded attachments keyed by file name, so a file whose name was already uploaded reuses
	 * its token instead of being sent again; two different files with the same name share one
	 * entry.
	 */
	private Map<String, Attachment> attachmentCache = new TreeMap<String, Attachment>();
	private Activity activity;
	private MyFeedBackDetailAdapter adapter;
	private ImageView backImage;
	private RelativeLayout sendContentLayout;
	private ImageView selectImage;
	private TextView replyTextView;
	private KF5ImageLoader imageLoader;
	private LinearLayout imageLayout;
	private String layoutName = "activity_feed_back_details";
	String ticketId;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
			captureFile = new File(savedInstanceState.getString("captureFile"));
		}

		// Read once here; the request builders below read the same extra again from getIntent().
		ticketId = getIntent().getStringExtra("id");

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		activity = MyFeedbackDetail.this;
		// ResourceIDFinder must be initialised before any lookup; resources are resolved by name
		// at runtime, so an id of 0 means the resource is absent.
		ResourceIDFinder.init(activity);
		int layoutID_activity_feed_back_details = ResourceIDFinder.getResLayoutID(layoutName);
		// If the layout is missing, nothing else is set up and requestQueue stays null, which is
		// why onDestroy checks it.
		if (layoutID_activity_feed_back_details > 0) {
			setContentView(layoutID_activity_feed_back_details);
			requestQueue = KF5Volley.newRequestQueue(activity);
			imageLoader = KF5ImageLoader.getInstance();
			imageLoader.init(SupportImageLoaderConfiguration.createDefault(this));
			initViews();
		}else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * 实例化页面控件
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		// Each lookup below follows the same pattern: a missing id shows a toast naming the view
		// and returns, so every later view stays null and loadComments never runs.
		int activity_feed_back_content = ResourceIDFinder.getResIdID("activity_feed_back_content");
		if (activity_feed_back_content==0) {
			Utils.showIDToast(activity, layoutName, "activity_feed_back_content", "EditText");
			return;
		}else {
			contentEdit = (EditText) findViewById(activity_feed_back_content);
		}
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field becomes focusable on the first touch; returning false lets the
				// EditText still handle the touch itself.
				if (contentEdit.hasFocus()== false) {
					contentEdit.setFocusableInTouchMode(true);
				}
				return false;
			}
		});

		int send_layout = ResourceIDFinder.getResIdID("send_layout");
		if(send_layout==0){
			Utils.showIDToast(activity, layoutName, "send_layout", "RelativeLayout");
			return;
		}else {
			sendLayout = (RelativeLayout) findViewById(send_layout);
		}
		int return_img = ResourceIDFinder.getResIdID("return_img");
		if(return_img==0){
			Utils.showIDToast(activity, layoutName, "return_img", "ImageView");
			return;
		}else {
			returnImage = (ImageView) findViewById(return_img);
			returnImage.setOnClickListener(this);
		}
		int activity_feed_back_choice_img = ResourceIDFinder.getResIdID("activity_feed_back_choice_img");
		if(activity_feed_back_choice_img==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_choice_img", "ImageView");
			return;
		}else {
			chooseImage = (ImageView) findViewById(activity_feed_back_choice_img);
			chooseImage.setOnClickListener(this);
		}
		int listview = ResourceIDFinder.getResIdID("activity_feed_back_details_listview");
		if(listview==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_details_listview", "ListView");
			return;
		}else {
			listView = (ListView) findViewById(listview);
		}
		/**
		 * 列表滚动监听
		 */
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true, new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 滑动时隐藏键盘
						Utils.hideSoftInput(activity, contentEdit);
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				}));
		/*************长按列表项事件 **************************/
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only comments marked FAILED offer a resend; for any other item (or the footer) the
				// long press is consumed and nothing happens.
				final Comment comment = (Comment) parent.getItemAtPosition(position);
				if (comment != null && comment.getMessageStatu() == MessageStatu.FAILED) {
					/**
					 * 消息发送失败
					 */
					new MessageBox(activity).setTitle("温馨提示")
							.setMessage("是否重新发送?")
							.setButton1("取消", (MessageBox.onClickListener) null)
							.setButton2("确定", new MessageBox.onClickListener() {
								@Override
								public void onClick(MessageBox messageBox) {
									messageBox.dismiss();
									// Resend builds the same POST as submitReply, but takes the
									// content and attachment tokens stored on the comment itself;
									// method code 1 means POST in Volley's numbering.
									KF5StringRequest request = new KF5StringRequest(
											1, NewSDKInterface.replyOrder(activity),
											new KF5Response.Listener() {
												@Override
												public void onResponse(Object s) {
													onReplyResult((String) s);
												}

												public void onReplyResult(
														String response) {
													// Clearing here also drops any images picked for a
													// new reply while the resend was in flight.
													selectedFiles.clear();
													imageContainer
															.removeAllViews();
													// Success is judged only by whether the raw response
													// text contains "error", for example a body like
													// {"error":1} marks the comment FAILED.
													if (response
															.contains("error") == false) {
														comment.setMessageStatu(MessageStatu.SUCCESS);
													} else {
														comment.setMessageStatu(MessageStatu.FAILED);
													}
													adapter.notifyDataSetChanged();
												}
											}, new KF5Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError error) {
													comment.setMessageStatu(MessageStatu.FAILED);
													adapter.notifyDataSetChanged();
												}
											}) {

										@Override
										protected Map<String, String> getParams()
												throws AuthFailureError {
											ArrayMap<String, String> params = new ArrayMap<String, String>();
											params.put("content",
													comment.getContent());
											// These attachments were built in submitReply, where
											// an attachment only carries a token if its file name
											// was found in attachmentCache.
											List<Attachment> attachments = comment
													.getList();
											if (attachments.size() > 0) {
												JSONArray jsonArray = new JSONArray();
												if (attachments != null) {
													int size = attachments
															.size();
													for (int i = 0; i < size; i++) {
														try {
															jsonArray
																	.put(i,
																			attachments.get(
																					i)
																					.getToken());
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}
												params.put("uploads",
														jsonArray.toString());
											}
											params.put("ticket_id", getIntent().getStringExtra("id"));
											params.put(
													"appid",
													SDKPreference
															.getUserInfo(
																	activity)
															.getAppId());
											params.put(
													"jwttoken",
													SDKPreference.getUser(
															activity)
															.getJwtToken());
											return params;
										}
									};
									request.setTag(MyFeedbackDetail.this);
									requestQueue.add(request);
									// Marked SENDING right after queueing, so the list shows the
									// pending state until onReplyResult changes it.
									comment.setMessageStatu(MessageStatu.SENDING);
									adapter.notifyDataSetChanged();
								}
							}).show();
				}
				// Returning true consumes the long press so no ordinary item click follows it.
				return true;
			}
		});
		comments = new ArrayList<Comment>();
		// The adapter shares the comments list, so adding to the list only shows up after
		// notifyDataSetChanged.
		adapter = new MyFeedBackDetailAdapter(activity, comments, imageLoader);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);
		int submit = ResourceIDFinder.getResIdID("activity_feed_back_submit");
		if(submit==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_submit", "TextView");
			return;
		}else {
			submitButton = (TextView) findViewById(submit);
			submitButton.setOnClickListener(this);
		}
		int image_container_layout = ResourceIDFinder.getResIdID("image_container_layout");
		if(image_container_layout==0){
			Utils.showIDToast(activity, layoutName, "image_container_layout", "LinearLayout");
			return;
		}else {
			imageContainer = (LinearLayout) findViewById(image_container_layout);
			imageContainer.setOnClickListener(this);
		}
		int image_layout = ResourceIDFinder.getResIdID("image_layout");
		if(image_layout==0){
			Utils.showIDToast(activity, layoutName, "image_layout", "LinearLayout");
			return;
		}else {
			imageLayout = (LinearLayout) findViewById(image_layout);
			imageLayout.setOnClickListener(this);
		}
		int activity_feed_back_select_img = ResourceIDFinder.getResIdID("activity_feed_back_select_img");
		if(activity_feed_back_select_img==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_select_img", "ImageView");
			return;
		}else {
			selectImage = (ImageView) findViewById(activity_feed_back_select_img);
			selectImage.setOnClickListener(this);
		}
		int activity_feed_back_back_img = ResourceIDFinder.getResIdID("activity_feed_back_back_img");
		if(activity_feed_back_back_img==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_back_img", "ImageView");
			return;
		}else {
			backImage = (ImageView) findViewById(activity_feed_back_back_img);
			backImage.setOnClickListener(this);
		}
		int send_content_layout = ResourceIDFinder.getResIdID("send_content_layout");
		if(send_content_layout==0){
			Utils.showIDToast(activity, layoutName, "send_content_layout", "RelativeLayout");
			return;
		}else {
			sendContentLayout = (RelativeLayout) findViewById(send_content_layout);
		}
		int activity_feed_back_replace_tv = ResourceIDFinder.getResIdID("activity_feed_back_replace_tv");
		if(activity_feed_back_replace_tv==0){
			Utils.showIDToast(activity, layoutName, "activity_feed_back_replace_tv", "TextView");
			return;
		}else {
			replyTextView = (TextView) findViewById(activity_feed_back_replace_tv);
		}

		int message_detail = ResourceIDFinder.getResIdID("message_detail");
		if(message_detail==0){
			Utils.showIDToast(activity, layoutName, "message_detail", "TextView");
			return;
		}else {
			messageDetail = (TextView) findViewById(message_detail);
			// Adds the click listener that opens the ticket attribute screen handled in onClick.
			if (messageDetail!=null) {
				messageDetail.setOnClickListener(this);
			}

		}

		// Reached only when every view above was found.
		loadComments();

	}

	@SuppressLint("InflateParams")
	private View createFooterView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the footer's own root layout parameters are not applied; its
		// padding is reset to zero below.
		footerView = (LinearLayout) layoutInflater.inflate(ResourceIDFinder.getResLayoutID("listview_footerview_bar"), null);
		footerProgressBar = (ProgressBar) footerView.findViewById(ResourceIDFinder.getResIdID("footer_progressBar"));
		footerView.setPadding(0, 0, 0, 0);
		return footerView;
	}

	private void loadComments() {
		showDialog("正在加载...");
		getIntent().getStringExtra("id");
		// The GET URL is the ticket reply endpoint with appid and jwttoken from the stored user
		// data appended as extra query parameters.
		String url = NewSDKInterface.getOrderReplyDetail(ticketId, activity)+ "&appid=" + SDKPreference.getUserInfo(activity).getAppId()+ "&jwttoken=" + SDKPreference.getUser(activity).getJwtToken();
		// Method code 0 means GET in Volley's numbering; the empty string is the request body.
		KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "", new KF5Response.Listener() {
					@Override
					public void onResponse(Object jsonObject) {
						handleComments((JSONObject) jsonObject);
					}

					public void handleComments(JSONObject jsonObject) {
						closeDialog();
						try {
							// A response without an "error" key counts as success; with one, its
							// "message" is shown in a dialog.
							if (jsonObject.has("error")== false) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("comments");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Comment obj = KFSDKEntityBuilder
												.buildComment(jsonArray
														.getJSONObject(i));
										comments.add(obj);
									}
									// When the request status equals the fixed closed-status
									// string, the reply views are hidden; INVISIBLE keeps their
									// space in the layout.
									if (TextUtils.equals(KFSDKEntityBuilder
											.buildRequest(KFSDKEntityBuilder
													.safeObject(jsonObject,
															"request")).getStatus(),
											"已关闭") == true) {
										replyTextView
												.setVisibility(View.INVISIBLE);
										sendLayout
												.setVisibility(View.INVISIBLE);
									}
									adapter.notifyDataSetChanged();
									// Scrolls so the newest, last comment is visible.
									listView.setSelection(comments.size() - 1);
								}
								// Paging data is stored only on success, after the comments are
								// added.
								nextPage = KFSDKEntityBuilder.safeInt(
										jsonObject, "next_page");
								totalCount = KFSDKEntityBuilder.safeInt(
										jsonObject, "count");
								previousPage = KFSDKEntityBuilder.safeInt(
										jsonObject, "previous_page");

							} else {
								String message = KFSDKEntityBuilder.safeGet(
										jsonObject, "message");
								new MessageBox(activity).setTitle("温馨提示")
										.setMessage(message)
										.setButton1("确定", (MessageBox.onClickListener) null).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new KF5Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error only the dialog is closed and the list stays as it
						// was.
						closeDialog();
					}
				});
		request.setTag(MyFeedbackDetail.this);
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			// Cancels queued requests whose tag is this activity so their callbacks don't reach
			// views after the screen is gone.
			requestQueue.cancelAll(this);
			requestQueue.stop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (captureFile != null) {
			outState.putString("captureFile", captureFile.getAbsolutePath());
		}
	}

	/**
	 * Creates one dialog lazily and reuses it; the text is set only when it opens, so a call while
	 * it is already showing keeps the old text.
	 */
	public void showDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogView(activity);
		}
		if (progressDialog.isShowing() == false) {
			progressDialog.show();
			progressDialog.setText(message);
		}
	}

	public void closeDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		if (v == returnImage) {
			finish();
		} else if (v == submitButton) {
			// Comparing with null is false for any non-null text, so the real test is the trimmed
			// one: input such as "   " is rejected with a toast.
			if (TextUtils.equals(contentEdit.getText().toString(), null) == false
					&& TextUtils.equals(contentEdit.getText().toString()
							.trim(), "") == false) {
				if (Utils.isNetworkUable(activity) == false) {
					// Message 0 makes handler show the no-network toast on the UI thread.
					handler.sendEmptyMessage(0);
				} else {
					// With images, upload runs first and submitReply is called later from handler
					// case 3; the image and send buttons stay detached until handler gets a message,
					// so neither the picker nor a second send can start during the upload.
					if (selectedFiles.size() > 0) {
						uploadedAttachments.clear();
						new AttachmentUploadThread(new ArrayList<File>(selectedFiles)).start();
						chooseImage.setOnClickListener(null);
						submitButton.setOnClickListener(null);
					}else
						submitReply();
				}
			} else {
				Utils.showMessageToast(activity, "请输入内容...");
			}
		} else if (v == chooseImage) {
			Utils.hideSoftInput(activity, contentEdit);
			imageLayout.setVisibility(View.VISIBLE);
			sendContentLayout.setVisibility(View.INVISIBLE);
		} else if (v == selectImage) {
			new ActionSheetDialog(activity).builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The limit is checked against selectedFiles when the sheet
									// item is tapped, e.g. with 6 files already picked the camera
									// is not started.
									if (selectedFiles.size() < 6) {
										capturePicture();
									} else {
										Utils.showMessageToast(activity,
												"文件数不能超过6个");
									}
								}
							})
					.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									if (selectedFiles.size() < 6) {
										chooseFile();
									} else {
										Utils.showMessageToast(activity,
												"文件数不能超过6个");
									}
								}
							}).show();
		} else if (v == backImage) {
			imageLayout.setVisibility(View.INVISIBLE);
			sendContentLayout.setVisibility(View.VISIBLE);
		} else if (v == messageDetail) {
			// Opens the ticket attribute screen, passing the same ticket id under the key
			// "ticket_id".
			Intent intent = new Intent();
			intent.setClass(activity, OrderAttributeActivity.class);
			intent.putExtra("ticket_id",getIntent().getStringExtra("id"));
			startActivity(intent);
		}
	}

	/**
	 * Builds one preview item for imageContainer; tapping the image asks whether to remove it from
	 * the selection.
	 */
	private View createImagePreview(String filePath) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		LinearLayout layout = (LinearLayout) inflater.inflate(ResourceIDFinder.getResLayoutID("item_imageview"), null, false);
		ImageView imageView = (ImageView) layout.findViewById(ResourceIDFinder.getResIdID("item_imageview"));
		KF5ImageLoader imageLoader = KF5ImageLoader.getInstance();
		this.imageLoader.init(SupportImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage("file://" + filePath, imageView);
		imageView.setOnClickListener(new AttachmentDeleteListener(layout,
				filePath));
		return layout;
	}

	private void submitReply() {
		try {
			// The text is captured now because getParams runs later, after contentEdit has been
			// cleared at the end of this method.
			final String content = contentEdit.getText().toString();
			final Comment comment = new Comment();
			KF5StringRequest request = new KF5StringRequest(1,
					NewSDKInterface.replyOrder(activity),
					new KF5Response.Listener() {
						@Override
						public void onResponse(Object s) {
							onReplyResult((String) s);
						}

						public void onReplyResult(String response) {
							// The status goes to the comment added below for this reply.
							imageContainer.removeAllViews();
							selectedFiles.clear();
							if (response.contains("error") == false) {
								comment.setMessageStatu(MessageStatu.SUCCESS);
							} else {
								comment.setMessageStatu(MessageStatu.FAILED);
							}
							adapter.notifyDataSetChanged();
						}
					}, new KF5Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							comment.setMessageStatu(MessageStatu.FAILED);
							adapter.notifyDataSetChanged();
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					ArrayMap<String, String> params = new ArrayMap<String, String>();
					params.put("content", content);
					// getParams is called when the queue sends the request, so it reads
					// uploadedAttachments at that moment and clears it afterwards.
					if (uploadedAttachments.size() > 0) {
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < uploadedAttachments.size(); i++) {
							try {
								jsonArray.put(i, uploadedAttachments.get(i)
										.getToken());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						params.put("uploads", jsonArray.toString());
						uploadedAttachments.clear();
					}
					params.put("ticket_id", getIntent().getStringExtra("id"));
					params.put("appid", SDKPreference.getUserInfo(activity)
							.getAppId());
					params.put("jwttoken", SDKPreference.getUser(activity)
							.getJwtToken());
					return params;
				}
			};
			request.setTag(MyFeedbackDetail.this);
			requestQueue.add(request);
			// The comment is added to the list at once as SENDING; its attachments point at local
			// file paths and only take a token from attachmentCache.
			comment.setContent(contentEdit.getText().toString());
			comment.setAuthor_name(SDKPreference.getUser(activity).getName());
			comment.setCreated_at(Utils.getAllTimeSecond(System
					.currentTimeMillis()));
			comment.setMessageStatu(MessageStatu.SENDING);
			ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			for (int i = 0; i < selectedFiles.size(); i++) {
				Attachment attachment = new Attachment();
				attachment.setContent_url(selectedFiles.get(i)
						.getAbsolutePath());
				attachment.setName(selectedFiles.get(i).getName());
				if (attachmentCache.containsKey(selectedFiles.get(i).getName())) {
					attachment.setToken(attachmentCache.get(
							selectedFiles.get(i).getName()).getToken());
				}
				attachments.add(attachment);
			}
			comment.setList(attachments);
			comments.add(comment);
			adapter.notifyDataSetChanged();
			listView.setSelection(comments.size() - 1);
			contentEdit.setText("");
		} catch (Exception e) {

		}
	}

	/**
	 * Uploads files one at a time on a background thread, writing into the activity's shared lists
	 * and map, and reports back only through handler.
	 */
	class AttachmentUploadThread extends Thread {
		private List<File> files;

		public AttachmentUploadThread(List<File> files) {
			this.files = files;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();
			for (int i = 0; i < files.size(); i++) {
				// A file whose name is already cached is not uploaded again; its cached attachment
				// is reused.
				if (attachmentCache.containsKey(files.get(i).getName())) {
					uploadedAttachments.add(attachmentCache.get(files.get(i)
							.getName()));
					// Message 3 is sent only after the last file, e.g. with three files it fires
					// at i == 2.
					if (i == files.size() - 1)
						handler.sendEmptyMessage(3);
				} else {
					// Multipart POST of one file, keyed by its name, plus the appid and jwttoken
					// form fields.
					ArrayMap<String, File> fileParams = new ArrayMap<String, File>();
					fileParams.put(files.get(i).getName(), files.get(i));

					ArrayMap<String, String> textParams = new ArrayMap<String, String>();
					textParams.put("appid", SDKPreference.getUserInfo(activity)
							.getAppId());
					textParams.put("jwttoken", SDKPreference.getUser(activity)
							.getJwtToken());
					try {
						String jsonString = HttpUpload.post(
								NewSDKInterface.uploadAttachment(activity),
								fileParams, textParams);
						// An empty response ends the thread and is reported as message 5.
						if (jsonString.length() < 1) {
							handler.obtainMessage(5, jsonString).sendToTarget();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							if (jsonObject != null) {
								// An "error" value of 0 means success; each returned attachment is
								// appended and stored in the cache under its name, replacing any
								// older entry.
								if (EntityBuilder.safeInt(jsonObject, "error") == 0) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("datas");
									if (jsonArray != null) {
										for (int j = 0; j < jsonArray.length(); j++) {
											Attachment obj = KFSDKEntityBuilder
													.buildAttachment(jsonArray
															.getJSONObject(j));
											uploadedAttachments.add(obj);
											if (attachmentCache
													.containsKey(obj.getName())) {
												attachmentCache.remove(obj
														.getName());
											}
											attachmentCache.put(obj.getName(),
													obj);
										}
										if (i == files.size() - 1)
											handler.sendEmptyMessage(3);
									}
								} else {
									// A non-zero error sends the raw JSON as message 5 and stops,
									// leaving any remaining files not uploaded.
									Message message = new Message();
									message.what = 5;
									message.obj = jsonString;
									handler.sendMessage(message);
									return;
								}
							}
						} catch (JSONException e) {
							handler.obtainMessage(5, jsonString).sendToTarget();
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						return;
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			chooseImage.setOnClickListener(MyFeedbackDetail.this);
			submitButton.setOnClickListener(MyFeedbackDetail.this);
			switch (msg.what) {
			case 0:
				Utils.showMessageToast(activity, "网络未连接，请检查网络");
				break;
			case 2:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("upload_success")));
				break;
			case 3:
				// Sent by the upload thread once all files are uploaded, so the reply is posted on
				// the UI thread.
				submitReply();
				break;
			case 5:
				try {
					// Shows the server's "message" field from the upload error response.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					new MessageBox(activity).setTitle("温馨提示")
							.setMessage(jsonObject.getString("message"))
							.setButton1("确定", (MessageBox.onClickListener) null).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			File file = null;
			switch (requestCode) {
			case REQUEST_CHOOSE_FILE:
				if (data != null) {
					// The content Uri is resolved to a file path; the unit argument 1 gives the
					// size the code treats as KB.
					String path = FilePathUtils.getPath(activity,
							data.getData());
					double filesizeInKB = FileSizeUtil.getFileOrFilesSize(path,
							1);
					// Files below 30 * 1024 = 30720 of that unit are used as is; larger ones are
					// passed through ByteArrayUtil.needFile first.
					if (filesizeInKB < 30 * 1024) {
						file = new File(path);
					} else {
						file = ByteArrayUtil.needFile(path);
					}
				}
				break;
			case REQUEST_CAPTURE_PICTURE:
				// The camera wrote into captureFile, which capturePicture created before launching
				// it.
				double filesizeInKB = FileSizeUtil.getFileOrFilesSize(
						captureFile.getAbsolutePath(), 1);
				if (filesizeInKB < 30 * 1024) {
					file = captureFile;
				} else {
					file = ByteArrayUtil.needFile(captureFile.getAbsolutePath());
				}
				break;
			}
			// Only an existing file is added, and its preview is appended so views and
			// selectedFiles keep the same order.
			if (file != null && file.exists()) {
				selectedFiles.add(file);
				imageContainer.addView(createImagePreview(file.getAbsolutePath()));
			}
		} else {
			switch (requestCode) {
			case REQUEST_CAPTURE_PICTURE:
				// A cancelled capture leaves the empty file made by capturePicture, so it is
				// deleted.
				if (captureFile != null) {
					captureFile.delete();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the capture target between capturePicture and onActivityResult.
	 */
	private File captureFile;

	public void capturePicture() {
		// A random UUID name in the external storage root; the file is created first so the camera
		// can write into it through EXTRA_OUTPUT.
		captureFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ UUID.randomUUID().toString()
				+ ".jpg");
		try {
			if (!captureFile.exists()) {
				captureFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		startActivityForResult(intent,REQUEST_CAPTURE_PICTURE);
	}

	public void chooseFile() {
		Intent intent = new Intent();
		// Lets the user choose any image type from a content provider.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_CHOOSE_FILE);
	}

	/**
	 * Removes one selected image, both its preview view and its file entry, after the user
	 * confirms.
	 */
	class AttachmentDeleteListener implements View.OnClickListener {
		private View layout;
		private String filePath;

		public AttachmentDeleteListener(View layout, String filePath) {
			this.layout = layout;
			this.filePath = filePath;
		}

		@Override
		public void onClick(View v) {
			new MessageBox(activity).setTitle("温馨提示")
					.setMessage("是否删除当前文件？")
					.setButton1("取消", (MessageBox.onClickListener) null)
					.setButton2("确定", new MessageBox.onClickListener() {
						@Override
						public void onClick(MessageBox messageBox) {
							messageBox.dismiss();
							imageContainer.removeView(layout);
							// File.equals compares path strings, so this removes the entry whose
							// absolute path matches the one shown in the preview.
							selectedFiles.remove(new File(filePath));
						}
					}).show();
		}
	}
}
