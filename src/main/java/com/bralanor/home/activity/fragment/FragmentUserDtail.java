/*
 * Shows one user's profile and, when that user is the logged-in account, lets the account holder
 * edit and save it. onCreate compares the id argument with the login id to set isHasOptionsMenu,
 * onCreateView binds the views, and onActivityCreated creates the client, registers the image
 * receiver and loads the profile on a pool thread. Worker results reach the main thread through
 * handler, whose message codes drive toasts, init and change broadcasts. Each field edit opens an
 * editor activity whose result lands in onActivityResult, and the menu's confirm item posts every
 * value in one request. Avatar changes run from the camera or a gallery broadcast through
 * FeedImageView to onLoadImageFinish, which uploads the resulting url.
 */
package com.bralanor.home.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.MultiPhotoBucketActivity;
import com.bralanor.home.activity.UserActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.bralanor.view.FeedImageView;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.LoginResponseData;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.dto.v2.UpdataUserResponse;
import com.cylavo.network.biz.SafeApiServiceClientImpl;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ToastViewUtil;

import cylavo.adkcore.SystemConfigManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FragmentUserDtail extends RoboSherlockFragment implements FeedImageView.LoadImageInterface {

	/**
	 * Argument key for the id of the profile to show; it is compared with the login id and sent
	 * with every load and update.
	 */
	private static final String ARG_PARAM1 = "key";
	/**
	 * Argument key for the viewer's relation to the user; init maps "teacher", "father" and
	 * "mother" to labels and anything else to a generic parent label.
	 */
	private static final String ARG_PARAM2 = "type";

	/**
	 * Request codes 1 and 2 are for the camera and gallery pickers; 3 to 8 are for the field
	 * editors, and onActivityResult switches on all of them.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	/**
	 * Also used as the request code that picks the result key in onActivityResult.
	 */
	public static final int UPDATA_USER_SEX = 3;
	public static final int UPDATA_USER_NAME = 4;
	/**
	 * Besides being the phone editor's request code, 5 is the handler code for a failed avatar
	 * upload.
	 */
	public static final int UPDATA_USER_PHONE = 5;
	/**
	 * Besides being the mail editor's request code, 6 is the handler code for a successful avatar
	 * upload.
	 */
	public static final int UPDATA_USER_MAIL = 6;
	public static final int UPDATA_USER_QQ = 7;
	public static final int UPDATA_USER_NAME2 = 8;

	private String mParam1;
	private String mParam2;
	/**
	 * Profile last loaded from the server; onActivityResult patches it locally, and onRightClick
	 * and onLoadImageFinish read id and unchanged fields from it on worker threads.
	 */
	LoginResponseData user;

	private TextView nickName;
	private TextView ch;
	private TextView name;
	private TextView phone;
	private TextView address;
	private TextView sex;
	private TextView mail;
	private TextView qq;
	private TextView birthday;
	private TextView relative;

	private RelativeLayout phoneLiner;

	private FeedImageView iv; // 头像

	private TextView level; // 等级
	private TextView jinFen; // 积分
	private TextView acountType; // VIP用户 或 普通用户

	/**
	 * Created in onActivityCreated, so loadData and the upload paths must not run before it.
	 */
	SafeApiServiceClientImpl client;
	/**
	 * Blocking progress dialog for loading and saving; handler dismisses it on every message it
	 * receives.
	 */
	Dialog d;

	private LinearLayout parentBottomLiner;

	private Button tel;
	private Button chat;
	private LinearLayout strangeGone;
	private LinearLayout updataiv;

	/**
	 * Builds the birthday text as year-month-day with two-digit month and day; the picker's month
	 * is zero-based, so monthOfYear 2 and dayOfMonth 5 give "-03-05" after the year.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			StringBuffer sb = new StringBuffer();
			sb.append(year).append("-")
					.append(monthOfYear + 1 > 9 ? monthOfYear + 1 : "0" + (monthOfYear + 1))
					.append("-")
					.append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
			birthday.setText(sb.toString());
		}
	};

	/**
	 * Runs on the main thread and turns worker results into UI changes: 1 load failed, 2 load
	 * result, 3 update failed, 4 update succeeded, 5 avatar failed, 6 avatar succeeded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismiss(d);
			switch (msg.what) {
			case 1:
				ToastShow.show(getActivity(), "获取数据失败");
				break;
			case 2:
				LoginResponse response = (LoginResponse) msg.obj;
				// loadData sends code 2 only for a non-null response; if its data is null the
				// previously loaded user is kept and init skips when that is null too.
				if (response != null && response.getData() != null) {
					user = response.getData();
				}
				ToastViewUtil.toastView(getActivity(), response);
				init(user);
				break;
			case 3:// 更新信息失败显示
				String res = "更新数据失败";
				if (msg.obj != null && msg.obj instanceof String) {
					res = (String) msg.obj;
				}
				ToastShow.show(getActivity(), res);
				break;
			case 4:
				UpdataUserResponse updataResponse = (UpdataUserResponse) msg.obj;
				ToastViewUtil.toastView(getActivity(), updataResponse);
				// Local broadcast so other screens holding profile data can refresh after a
				// successful save.
				Intent intentChange = new Intent("com.bralanor.home.setting.change");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentChange);
				ToastShow.show(getActivity(), "更新数据成功");
				break;
			case UPDATA_USER_PHONE:
				// Closes the upload progress dialog opened by doPhoto or the gallery receiver,
				// which is a different dialog from d.
				dialog.dismiss();
				ToastShow.show(getActivity(), "更新图像失败");
				break;
			case UPDATA_USER_MAIL:
				ToastShow.show(getActivity(), "更新图像成功");
				if (user != null) {
					// The new picture url was stored in mAccessTokenManager by the upload thread,
					// so it is copied into the loaded user and reloaded into the avatar view.
					user.setPic(EyeApplication.getInstance().mAccessTokenManager.getPic());
				}
				Intent intentChange2 = new Intent("com.bralanor.home.setting.change");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentChange2);
				ImageLoaderUtil.load(getActivity(),
						EyeApplication.getInstance().mAccessTokenManager.getPic(),
						R.drawable.touxiang_moren, iv.getPhotoImage());
				dialog.dismiss();
				break;

			}
		}

	};

	/**
	 * Click handler for one editable row: opens the generic editor with a model key, title and
	 * current text, or the phone verification flow for the phone row.
	 */
	public class UpdataUserLisenter implements View.OnClickListener {

		private int requsetCode;
		private String molde;
		private String value;
		private String title;

		public UpdataUserLisenter(int requsetCode, String molde, String title,
				TextView valueTv) {
			super();
			this.requsetCode = requsetCode;
			this.molde = molde;
			this.title = title;
			// The text is read once when init builds the listener, so the editor is prefilled with
			// the value shown at that moment.
			this.value = valueTv.getText().toString();
		}

		@Override
		public void onClick(View v) {
			toUpdataUserActivity(value);
		}

		private void toUpdataUserActivity(String value) {
			// The phone row uses the registration screen, which also returns a verify code; every
			// other field goes to UserActivity with the model key that onActivityResult later
			// reads back as the result extra name.
			if (requsetCode != UPDATA_USER_PHONE) {
				Intent intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("modle", molde);
				intent.putExtra("content", value == null ? "" : value);
				intent.putExtra("title", title);
				startActivityForResult(intent, requsetCode);
			} else {
				RegistActivity.actionStartForResult(getActivity(), FragmentUserDtail.this,
						requsetCode, "FragmentPhone", "updataPhone", "输入手机号", "完成", null);
			}
		}
	}

	public FragmentUserDtail() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Without a target id or a token manager, a toast is shown and edit mode stays false, so
		// the screen is read-only.
		if (mParam1 == null || EyeApplication.getInstance().mAccessTokenManager == null) {
			ToastShow.show(getActivity(), "程序错误，请重新登录");
		} else {
			// Edit mode is on only when the displayed id equals the logged-in id; the same flag
			// later decides row listeners, icons and which bottom bar shows.
			isHasOptionsMenu = EyeApplication.getInstance().mAccessTokenManager.getLoginId()
					.equals(mParam1);
			setHasOptionsMenu(isHasOptionsMenu);
		}
	}

	/**
	 * True when viewing one's own profile; set in onCreate before any view code reads it.
	 */
	boolean isHasOptionsMenu;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the feedback menu layout and retitles its single item as a confirm button that
		// saves all fields.
		inflater.inflate(R.menu.feedback, menu);
		MenuItem item = menu.findItem(R.id.action_feedback);
		item.setTitle("确定");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Saves first, then hides the keyboard; onRightClick returns early with a toast
				// when validation fails.
				onRightClick();
				closeBoard(getActivity());
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // 返回
			closeBoard(getActivity());
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化SystemConfigManager
		SystemConfigManager.init(getActivity());
		client = new SafeApiServiceClientImpl();
		// Registered before loading so a gallery selection broadcast can be received for the
		// fragment's whole life; onDestroy unregisters it.
		registerReceiver();
		loadData();
	}

	/**
	 * Binds all views and sets listeners that do not depend on loaded data; edit listeners are
	 * added later in init once the profile is known.
	 */
	private void initView(View rootView) {
		updataiv = (LinearLayout) rootView.findViewById(R.id.liner_top);
		iv = (FeedImageView) rootView.findViewById(R.id.person_setting_img_head);
		iv.setOnlyImageShow(true);
		iv.setLoadImageInterface(this);
		iv.getPhotoImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar is clickable only in edit mode (set in init), and this check also
				// needs a loaded user with a picture before the source chooser opens.
				if (user != null) {
					pickupImageSource();
				}
			}
		});
		level = (TextView) rootView.findViewById(R.id.my_lv);
		jinFen = (TextView) rootView.findViewById(R.id.my_jf);
		rootView.findViewById(R.id.lv_liner).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The level and points pages open only for one's own profile.
				if (getActivity() != null && isHasOptionsMenu) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("weburl", "http://m.kidsapp.example/app/intro/pointsintro");
					intent.putExtra("title", "等级");
					intent.putExtra("permission", "0");
					startActivity(intent);
				}

			}
		});
		rootView.findViewById(R.id.jf_liner).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null && isHasOptionsMenu) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("weburl",
							"http://m.kidsapp.example/app/pointsdailytask?token={token}");
					intent.putExtra("title", "任务");
					intent.putExtra("permission", "0");
					startActivity(intent);
				}

			}
		});
		acountType = (TextView) rootView.findViewById(R.id.acount_type);
		nickName = (TextView) rootView.findViewById(R.id.nickname_tv);
		ch = (TextView) rootView.findViewById(R.id.ch_tv);
		relative = (TextView) rootView.findViewById(R.id.relation_ship);
		name = (TextView) rootView.findViewById(R.id.user_name);
		phone = (TextView) rootView.findViewById(R.id.phone_number);
		address = (TextView) rootView.findViewById(R.id.home_address);
		sex = (TextView) rootView.findViewById(R.id.user_sex);
		phoneLiner = (RelativeLayout) rootView.findViewById(R.id.user_liner_phone);
		mail = (TextView) rootView.findViewById(R.id.mail);
		qq = (TextView) rootView.findViewById(R.id.qq);
		birthday = (TextView) rootView.findViewById(R.id.birthday);
		parentBottomLiner = (LinearLayout) rootView.findViewById(R.id.parent_bottom);
		strangeGone = (LinearLayout) rootView.findViewById(R.id.strange_gone);
		chat = (Button) rootView.findViewById(R.id.send_chat);
		tel = (Button) rootView.findViewById(R.id.send_call);
		chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks chat until the profile has loaded and the other side's canChat flag is
				// not "0".
				if (user == null) {
					ToastShow.show(getActivity(), "数据加载失败，不能私信");
				} else if ("0".equals(user.getCanChat())) {
					ToastShow.show(getActivity(), "对方用的不是最新版的星语，不能私信");
				} else {
					String trimContactId = user.getId();
					// Chat title falls back from display name to nickname to full name, and
					// finally to a fixed friend label when all are null.
					String trimName = user.getDisplayName() != null ? user.getDisplayName() : user
							.getNickName() != null ? user.getNickName() : user.getFullName() != null ? user
							.getFullName() : "您的好友";
					String trimPhotoUrl = user.getPic();
					String trimPhone = getActivity().getResources().getString(R.string.delete);
					ChatActivity.startActivity(getActivity(), trimContactId, trimName, trimPhone,
							trimPhotoUrl);
				}
			}
		});

		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneStr = phone.getText().toString();
				if (!TextUtils.isEmpty(phoneStr)) {
					// Asks for confirmation showing the number and name; the call reads the phone
					// text again when confirmed.
					DialogUtil.showSelectDailog(getActivity(), phoneStr, name.getText().toString(),
							"呼叫", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									UserActivity.Util.callPhone(getActivity(), phone.getText()
											.toString());
								}
							});
				} else {
					ToastShow.show(getActivity(), "您要拨打的电话号为空");
				}
			}
		});
	}

	/**
	 * Shows the blocking dialog, fetches the profile for mParam1 with the current access token on
	 * a pool thread and posts code 1 on a null response or 2 otherwise.
	 */
	public void loadData() {
		d = DialogUtil.show(getActivity());
		ThreadPoolUtil.execute(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						LoginResponse response = client.getUser(mParam1, EyeApplication
								.getInstance().getAccessToken());
						if (response == null) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						msg.obj = response;
						handler.sendMessage(msg);
					}
				});

	}

	/**
	 * Fills the views from a loaded profile and, in edit mode, attaches the editing listeners; it
	 * returns early when the data is null or the view is already gone.
	 */
	public void init(LoginResponseData user2) {
		if (user2 == null || getView() == null) {
			return;
		}

		ImageLoaderUtil.load(getActivity(), user2.getPic(), R.drawable.touxiang_moren,
				iv.getPhotoImage());

		nickName.setText(user2.getNickName() == null ? "" : user2.getNickName());
		ch.setText(user2.getDisplayName() == null ? "" : user2.getDisplayName());
		name.setText(user2.getFullName() == null ? "" : user2.getFullName());
		relative.setText(mParam2 == null ? "" : mParam2.equals("teacher") ? "老师" : mParam2
				.equals("father") ? "爸爸" : mParam2.equals("mother") ? "妈妈" : "家长");
		phone.setText(user2.getMobile() == null ? "" : user2.getMobile());

		mail.setText(user2.getEmail() == null ? "" : user2.getEmail());
		qq.setText(user2.getQq() == null ? "" : user2.getQq());
		birthday.setText(user2.getBirthday() == null ? "" : user2.getBirthday());
		address.setText(user2.getAddress() == null ? "" : user2.getAddress());
		// Sex is "1" for male; any other value, including null, shows female.
		sex.setText("1".equals(user2.getSex()) ? "男" : "女");

		level.setText(user.getTqLevel());
		jinFen.setText(user.getTqPoints());

		String acountTypeStr;
		if (user.getVipInfo() != null && user.getVipInfo().isVip()) {
			acountTypeStr = "VIP用户";
		} else {
			acountTypeStr = "普通用户";
		}

		acountType.setText(acountTypeStr);
		// One's own VIP row opens the VIP purchase (com.cylavo.pay.MainActivity, FragmentVip).
		if (isHasOptionsMenu) {
			acountType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					com.cylavo.pay.MainActivity.actionStart(getActivity(), "FragmentVip", user.getNickName(), user.getPic(), "VIP会员", user.getVipInfo());
				}
			});
		}

		ch.setClickable(false);
		// The flag switches avatar and relation interaction on for one's own profile and off for
		// others.
		relative.setClickable(isHasOptionsMenu);
		updataiv.setClickable(isHasOptionsMenu);
		iv.setClickable(isHasOptionsMenu);
		iv.getPhotoImage().setClickable(isHasOptionsMenu);

		ch.setEnabled(false);
		updataiv.setEnabled(isHasOptionsMenu);
		iv.setEnabled(isHasOptionsMenu);
		getView().findViewById(R.id.user_tv_name_start).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.INVISIBLE);
		getView().findViewById(R.id.user_phone_tv_start).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.INVISIBLE);
		getView().findViewById(R.id.updata_flag_hint).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_name_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_phone_text_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_birth_text_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_mail_text_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_qq_text_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		// The sex icon depends only on the family build flag, not on edit mode, matching the sex
		// row listener below that is null in family builds.
		getView().findViewById(R.id.user_text_sex_icon).setVisibility(
				PropertiesConfig.isFamily() ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.user_nick_text_icon).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.user_ch_icon).setVisibility(
				isHasOptionsMenu ? View.INVISIBLE : View.GONE);

		// The bottom action bar shows only when viewing someone else who is a contact (isContact
		// not 0).
		parentBottomLiner.setVisibility(!isHasOptionsMenu && user.getIsContact() != 0 ? View.VISIBLE
				: View.GONE);
		// This view is looked up in the hosting activity's layout, not the fragment's.
		getActivity().findViewById(R.id.my_info_js).setVisibility(
				isHasOptionsMenu ? View.VISIBLE : View.GONE);
		if (!isHasOptionsMenu) {
			phone.setHint("");
		}
		// Chat and call buttons show for one's own profile or when isContact is exactly 1.
		showChatAndCall(isHasOptionsMenu || user.getIsContact() == 1 ? true : false);
		if (isHasOptionsMenu) {
			getView().findViewById(R.id.full_name_liner).setOnClickListener(
					new UpdataUserLisenter(UPDATA_USER_NAME, "updata_user_name", "姓名", name));
			getView().findViewById(R.id.nickname_layout).setOnClickListener(
					new UpdataUserLisenter(UPDATA_USER_NAME2, "updata_user_name2", "昵称", nickName));
			getView().findViewById(R.id.user_mail_liner).setOnClickListener(
					new UpdataUserLisenter(UPDATA_USER_MAIL, "updata_user_mail", "邮箱", mail));
			getView().findViewById(R.id.user_qq_liner).setOnClickListener(
					new UpdataUserLisenter(UPDATA_USER_QQ, "updata_user_qq", "qq", qq));
			// QQ text and its row get separate listeners so a tap on either opens the editor;
			// phone does the same below.
			qq.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_QQ, "updata_user_qq", "qq",
					qq));
			getView().findViewById(R.id.sex_liner).setOnClickListener(
					PropertiesConfig.isFamily() ? null : new UpdataUserLisenter(UPDATA_USER_SEX,
							"updata_user_sex", "性别", sex));
			phoneLiner.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_PHONE,
					"updata_user_phone", "手机", phone));
			phone.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_PHONE,
					"updata_user_phone", "手机", phone));
			getView().findViewById(R.id.user_birth_liner).setOnClickListener(
					new View.OnClickListener() {

						@TargetApi(11)
						@Override
						public void onClick(View v) {
							// 开启日历
							String[] currentYMD = birthday.getText().toString().split("-");
							int year = Calendar.getInstance().get(Calendar.YEAR);
							int month = Calendar.getInstance().get(Calendar.MONTH);
							int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
							int years = 0;
							int months = 0;
							int days = 0;
							try {
								years = Integer.valueOf(currentYMD[0]);
								// Subtracts one because DatePicker months are zero-based.
								months = Integer.valueOf(currentYMD[1]) - 1;
								days = Integer.valueOf(currentYMD[2]);
							} catch (Exception e) {
								years = Calendar.getInstance().get(Calendar.YEAR);
								months = Calendar.getInstance().get(Calendar.MONTH);
								days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
							}
							DatePickerDialog mDialog = new DatePickerDialog(getActivity(),
									dateListener, years, months, days);
							// 不允许选择今天之后的日期
							mDialog.getDatePicker().init(years, months, days, new DatePicker.OnDateChangedListener() {

										@Override
										public void onDateChanged(DatePicker view, int year,
												int monthOfYear, int dayOfMonth) {
											int yearDateChange = year;
											int monthOfYearDateChange = monthOfYear;
											int dayOfMonthDateChange = dayOfMonth;
											// Later years are pulled back to the current year.
											if (yearDateChange >= Calendar.getInstance().get(Calendar.YEAR)) {
												yearDateChange = Calendar.getInstance().get(Calendar.YEAR);
											}
											// Within the current year a later month is pulled
											// back: with the current month index at 5, scrolling
											// to 8 resets to 5.
											if (yearDateChange == Calendar.getInstance().get(Calendar.YEAR)
													&& monthOfYearDateChange > Calendar
															.getInstance().get(Calendar.MONTH)) {
												monthOfYearDateChange = Calendar.getInstance()
														.get(Calendar.MONTH);
											}
											// In the current month a later day is pulled back to
											// today.
											if (yearDateChange == Calendar.getInstance().get(Calendar.YEAR)
													&& monthOfYearDateChange == Calendar.getInstance()
															.get(Calendar.MONTH)
													&& dayOfMonthDateChange > Calendar.getInstance()
															.get(Calendar.DAY_OF_MONTH)) {
												dayOfMonthDateChange = Calendar.getInstance().get(
														Calendar.DAY_OF_MONTH);
											}
											// Passing this keeps the same listener attached after
											// the reset, so later scrolls are clamped too.
											view.init(yearDateChange, monthOfYearDateChange,
													dayOfMonthDateChange, this);
										}
									});
							mDialog.show();
						}
					});
			updataiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Shows or hides the chat and call buttons.
	 */
	private void showChatAndCall(boolean isContact) {
		strangeGone.setVisibility(isContact ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_detail, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Validates the edited fields, then sends the full profile in one update request on a pool
	 * thread and reports the result through handler codes 3 or 4.
	 */
	public void onRightClick() {
		final String phoneStr = phone.getText().toString();
		final String mailStr = mail.getText().toString();
		final String nameStr = name.getText().toString();
		final String QQStr = qq.getText().toString();
		final String birthStr = birthday.getText().toString();
		final String addressStr = address.getText().toString();
		// The tag holds the verify code that the phone flow stored in onActivityResult, needed
		// when the mobile number changed.
		if (phone.getTag() != null) {
			verifycode = (String) phone.getTag();
		}

		{
			String message = null;
			// Checks stop at the first failure in order: empty name, empty phone, phone not
			// matching the mobile pattern, then a non-empty but malformed email.
			if (TextUtils.isEmpty(nameStr)) {
				message = "姓名不能为空";
			} else if (TextUtils.isEmpty(phoneStr)) {
				message = "手机号码不能为空";
			} else if (!matcherNum(phoneStr)) {
				message = "请输入正确的手机号码";
			} else if (!TextUtils.isEmpty(mailStr)) {
				if (!matcherMail(mailStr)) {
					message = "请输入正确的邮箱";
				}
			} else if (!TextUtils.isEmpty(QQStr)) {
			} else if (!TextUtils.isEmpty(birthStr)) {
			} else if (!TextUtils.isEmpty(addressStr)) {
			}
			if (message != null) {
				ToastShow.show(getActivity(), message);
				return;
			}
			d = DialogUtil.show(getActivity());
			ThreadPoolUtil.execute(new Runnable() {

						@Override
						public void run() {
							Map<String,String> params = new HashMap<String,String>();
							params.put("fullName", nameStr);
							params.put("nickName", nickName.getText().toString());
							// Fields not edited on this screen are resent from the loaded user, so
							// user must be non-null when the worker runs.
							params.put("phone", user.getPhone());
							params.put("firstName", user.getFirstName());
							params.put("lastName", user.getLastName());
							params.put("fullName", nameStr);
							params.put("displayName", user.getDisplayName());
							params.put("mobile", phoneStr);
							params.put("qq", QQStr);
							params.put("pic", user.getPic());
							params.put("weixin", user.getWeixin());
							params.put("email", mailStr);
							params.put("birthday", birthStr);
							params.put("address", addressStr);
							// Male text maps to "1", anything else to "0".
							params .put("sex", "男".equals(sex.getText().toString()) ? "1" : "0");
							// Only sent when a new phone number came back from the verification
							// flow with a code.
							if (!TextUtils.isEmpty(verifycode)) {
								params.put("verifycode", verifycode);
							}
							
							Message msg = new Message();
							UpdataUserResponse response = client.updataUser(
									params, mParam1,
									EyeApplication.getInstance().getAccessToken());
							// Success requires both metadata and its successful flag; the new name
							// and phone are then cached in the token manager for other screens.
							if (response != null && response.get_metadata() != null && response.get_metadata().isSucessful()) {
								msg.what = 4;
								msg.obj = response;
								EyeApplication.getInstance().mAccessTokenManager
										.setmFullName(name.getText().toString());
								EyeApplication.getInstance().mAccessTokenManager
										.setPhone(phoneStr);
							} else {
								msg.what = 3;
								// Prefers the server's message for the failure toast, falling back
								// to a fixed text when no metadata came back.
								if (response != null && response.get_metadata() != null) {
									msg.obj = response.get_metadata().getMessage();
								} else {
									msg.obj = "修改数据失败";
								}
							}
							handler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * Whole-string match against a mobile pattern fetched from UmengUtil; the pattern is compiled
	 * on each call.
	 */
	public boolean matcherNum(String phoneStr) {
		Pattern pattern = Pattern.compile(UmengUtil.getInstance().getRegularMobile(getActivity()));
		java.util.regex.Matcher matcher = pattern.matcher(phoneStr);

		return matcher.matches();
	}

	/**
	 * Whole-string email check: a local part of letters, digits, underscore, hyphen or dot, then
	 * either a bracketed three-octet numeric prefix or dotted labels, and a final part of two to
	 * four letters or one to three digits with an optional closing bracket.
	 */
	public boolean matcherMail(String phoneStr) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		java.util.regex.Matcher matcher = pattern.matcher(phoneStr);

		return matcher.matches();
	}

	/**
	 * Offers the two avatar sources; item 0 opens the gallery and item 1 the camera, in the order
	 * of the pick_photo_where array.
	 */
	public void pickupImageSource() {
		Dialog dialog = null;
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle(R.string.pick_photo).setItems(
				R.array.pick_photo_where,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							pickPhoto();
						}
							break;
						case 1: {
							takePhoto();
						}
							break;
						}
					}
				});
		dialog = ab.create();
		dialog.show();
	}

	/**
	 * Content uri created by takePhoto for the camera to write into; doPhoto reads its file path
	 * after the camera returns.
	 */
	private Uri photoUri;// 相机拍照

	private void takePhoto() {
		// The camera needs mounted external storage because the output uri is a new row in the
		// external images store.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			try {
				// Inserts an empty image row so the camera writes the photo there instead of
				// returning a thumbnail.
				photoUri = getActivity().getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} catch (IllegalStateException e) {
				Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "没有找到储存目录，请从相册选取照片上传", Toast.LENGTH_LONG)
						.show();
			}

		} else {
			Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the app's gallery activity with an upload token and a limit of one image; the chosen
	 * url comes back through the pickup broadcast handled by mMessageReceiver.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(getActivity(), MultiPhotoBucketActivity.class);
		intent.putExtra("token",
				UpLoadQingNiuUtil.getInstance(getActivity()).getQingNiuToken("image"));
		intent.putExtra("total", 1);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Upload progress dialog, shared by doPhoto, the gallery receiver and handler codes 5 and 6.
	 */
	AlertDialog dialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, so the views keep their old values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_PICK_PHOTO:

				doPhoto(requestCode, data);
				break;
			case SELECT_PIC_BY_TACK_PHOTO:
				doPhoto(requestCode, data);
				break;
			case UPDATA_USER_SEX:
				sex.setText(data.getStringExtra("updata_user_sex"));
				if (user != null) {
					// Stores "1" when the returned text contains the male label, otherwise an
					// empty string.
					user.setSex(sex.getText().toString().contains("男") ? "1" : "");
				}
				break;
			case UPDATA_USER_NAME:
				name.setText(data.getStringExtra("updata_user_name"));
				if (user != null) {
					user.setFullName(name.getText().toString());
				}

				break;
			case UPDATA_USER_PHONE:
				phone.setText(data.getStringExtra("updata_user_phone"));
				// Keeps the verify code on the phone view so onRightClick can send it with the new
				// number.
				phone.setTag(data.getStringExtra("verifycode"));
				if (user != null) {
					user.setPhone(phone.getText().toString());
				}
				break;
			case UPDATA_USER_MAIL:
				mail.setText(data.getStringExtra("updata_user_mail"));
				if (user != null) {
					user.setEmail(mail.getText().toString());
				}
				break;
			case UPDATA_USER_QQ:
				qq.setText(data.getStringExtra("updata_user_qq"));
				if (user != null) {
					user.setQq(qq.getText().toString());
				}
				break;
			case UPDATA_USER_NAME2:
				nickName.setText(data.getStringExtra("updata_user_name2"));
				if (user != null) {
					user.setNickName(nickName.getText().toString());
				}
				break;
			}
		}

	}

	/**
	 * For a camera photo, resolves the file path of photoUri through the media store, checks the
	 * network, shows the upload dialog and hands the file to FeedImageView, which reports back
	 * through onLoadImageFinish.
	 */
	private void doPhoto(int type, Intent data) {
		String photoFile = null;
		if (type == SELECT_PIC_BY_PICK_PHOTO) {

			Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;

		} else { // 如果是直接从相机获取
			if (photoUri == null) {
				Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Queries the DATA column to turn the content uri into a file path; if the cursor is
			// null the path stays null.
			Cursor cursor = getActivity().managedQuery(photoUri, pojo, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				photoFile = cursor.getString(columnIndex);
			}
		}
		// With no network the upload is skipped.
		if (!NetworkHelper.isNetworkAvailable(getActivity(), true)) {
			return;
		}
		dialog = LightProgressDialog.create(getActivity(),
				R.string.notify_uploading_title);
		dialog.setCancelable(true);
		dialog.show();
		// The last argument is true for the camera request code and false for the gallery code 2.
		iv.init(photoFile, "image", type != 2);
	}

	/**
	 * Hides the soft keyboard for each text field's window before saving or leaving.
	 */
	public void closeBoard(Context context) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏键盘
		imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(qq.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(birthday.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nickName.getWindowToken(), 0);
	}

	/**
	 * Verify code for a changed phone number; empty means none is sent.
	 */
	String verifycode = "";

	@Override
	public void onLoadImageFinish(boolean succ, final MediaResourceDto event) {
		if (event == null || event.getLocalUrl() == null) {
			handler.sendEmptyMessage(UPDATA_USER_PHONE);
			return;
		}
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Uses the loaded user's id, which is non-null here because the avatar click path
				// requires a loaded user.
				String url = client.uploadUserPhoto(user.getId(), event.getUrl(),
						EyeApplication.getInstance().getAccessToken());
				if (url != null) {
					// Stores the new url in the token manager and the app's initial data so
					// handler code 6 and other screens show the new picture.
					EyeApplication.getInstance().mAccessTokenManager.setPic(url);
					if (EyeApplication.getInstance().initialData != null) {
						EyeApplication.getInstance().initialData.setPic(url);
					}
					handler.sendEmptyMessage(UPDATA_USER_MAIL);
				} else {
					handler.sendEmptyMessage(UPDATA_USER_PHONE);
				}
			}
		});
	}

	@Override
	public void onDelItem(String url, View view) {
	}

	@Override
	public void onViewItem(String url, View view) {
	}

	/**
	 * Time in milliseconds of the last handled pickup broadcast, used to ignore repeats.
	 */
	private long last = 0;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only acts in edit mode; broadcasts within three seconds of the last one are dropped,
			// so one at 2500 ms after the last is ignored and one at 3100 ms is handled.
			if (isHasOptionsMenu) {
				long now = System.currentTimeMillis();
				if ((now - last) < 3000) {
					return;
				}
				last = now;
				if (getActivity() != null) {
					dialog = LightProgressDialog.create(getActivity(),
							R.string.notify_uploading_title);
					dialog.setCancelable(true);
					dialog.show();
				}
				@SuppressWarnings("unchecked")
				List<String> result = (List<String>) intent.getSerializableExtra("pickup_urls");
				if (result == null || result.size() <= 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastShow.show(getActivity(), "选择图片出错");
					return;
				}
				// Only the first picked url is used, matching the gallery limit of one.
				iv.init(result.get(0), "image", false);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the local receiver registered in onActivityCreated.
		if (mMessageReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		}
	}

	private void registerReceiver() {
		// Matches the action used for image pickup results from the gallery activity.
		IntentFilter intentFilter = new IntentFilter("com.bralanor.pickupimages");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				intentFilter);
	}
}
