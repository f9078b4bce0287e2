/*
 * Shows one medicine entrustment for a child and drives it through its statuses: the family side
 * composes and submits it, and the teacher side accepts it, marks each feeding done or cancels it.
 * The status in data picks what is shown: -1 while composing, 0 after submitting, 1 after
 * accepting, 2 once the feeding-done response reports it complete, and 3 after cancelling. Network
 * calls run on ThreadPoolUtil workers and post numbered messages to mhaHandler. mhaHandler updates
 * data and then calls initData, which rebuilds every view from data. Edits come back through
 * onActivityResult and are written into both data and the morning, noon and night plan containers.
 */
package com.bralanor.home.activity;

import com.cylavo.dto.v2.ResponseMetadata;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.DataUpdataUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.PopupWindowUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.view.MedicinePlanItem;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v3.CategoryIllness;
import com.cylavo.dto.v3.CategoryIllnessResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailData;
import com.cylavo.dto.v3.MedicineEntrustedDetailPostResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailResonse;
import com.cylavo.dto.v3.MedicineEntrustedResponseData;
import com.cylavo.dto.v3.MedicineTimeSpans;
import com.cylavo.dto.v3.TimespansFeedData;
import com.cylavo.network.biz.MedicineEntrustedApiServiceClientImpl;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.List;

public class MedicineDetailActivity extends ChatBaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	private ImageView babyIv;
	private TextView babyNameTv;
	private RelativeLayout drinkStateRe1, acceptRe1;
	private RelativeLayout drinkStateRe2, acceptRe2;
	private RelativeLayout drinkStateRe3, acceptRe3;
	private TextView drinkState1, drinkState2, drinkState3;
	private TextView entrunstedtV;
	private TextView illTypeTv;
	private TextView illnessTv, medicinePositionTv;
	private LinearLayout entrunstedLine;
	private LinearLayout accpetBt;
	private TextView addEntrunstedContent;
	private TextView drinkTimeTv;
	private LinearLayout itemContain1, itemContain2, itemContain3;
	private TextView stateIv;

	private Dialog loadDailog;
	private MedicineEntrustedApiServiceClientImpl clinet;
	private MedicineEntrustedDetailData data;
	List<CategoryIllness> illnessTypes;
	private MenuItem actionItem;

	public static final String DETAIL_ID = "detail_id";
	public static final String KID_PHOTO_URL = "kid_url";
	public static final String KID_NAME = "kid_name";
	public static final String KID_PARENT = "kid_parent";
	public static final String STATE = "state";
	int detailID = 0;
	public static final String MEDICINE_UPDATA_CONTENT = "updata_content";
	public static final String MEDICINE_POSITION = "position";
	public static final String MEDICINE_ADD_NAME = "name";
	public static final String MEDICINE_ADD_TEXT = "addtext";
	public static final String MEDICINE_ADD_DRINKTIME = "drink_time";

	/**
	 * Created while the activity is being built on the main thread, so it runs on the main looper
	 * and is the only place worker results touch views. Message codes: 0/1 submit
	 * failed/succeeded, 3 detail loaded, 4 illness types ready, 5/6 accept succeeded/failed, 7/8
	 * feeding update succeeded/failed, 9/10 cancel succeeded/failed.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	private Handler mhaHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String errorString = null;
			switch (msg.what) {
			// A failed submit or accept carries the server's message in obj when the code was
			// "501"; otherwise obj is null and the generic network text is shown.
			case 0:
				errorString = "申请失败，请检查网络设置";
				if (msg.obj != null) {
					errorString = (String) msg.obj;
				}
				DialogUtil.dismiss(loadDailog);
				ToastShow.show(MedicineDetailActivity.this, errorString);
				break;
			// Hands the caller a summary of the new entrustment with status 0 and then closes. No
			// id is set on it here, unlike confirmFinish.
			case 1: {
				DialogUtil.dismiss(loadDailog);
				if (msg.obj instanceof APIResponse) {
					APIResponse postResonse = (APIResponse) msg.obj;
					ToastViewUtil.toastView(MedicineDetailActivity.this,
							postResonse);
				}
				ToastShow.show(MedicineDetailActivity.this, "申请成功");
				Intent intent = new Intent();
				MedicineEntrustedResponseData data = new MedicineEntrustedResponseData();
				data.setEntrustTime(MedicineDetailActivity.this.data
						.getExcuteDate());
				data.setName(MedicineDetailActivity.this.data.getSymptom());
				data.setPatriarch(babyNameTv.getText().toString());
				data.setStatus(0);
				intent.putExtra("obj", data);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			// A null response, or one without data, leaves the placeholder data from onCreate in
			// place and only shows the failure toast.
			case 3:
				MedicineEntrustedDetailResonse medicineEntrustedDetailResonse = null;
				if (msg.obj instanceof MedicineEntrustedDetailResonse) {
					medicineEntrustedDetailResonse = (MedicineEntrustedDetailResonse) msg.obj;
					ToastViewUtil.toastView(MedicineDetailActivity.this,
							medicineEntrustedDetailResonse);
				}
				if (medicineEntrustedDetailResonse != null
						&& medicineEntrustedDetailResonse.getData() != null) {
					data = medicineEntrustedDetailResonse.getData();
					initData();
				} else {
					ToastShow.show(MedicineDetailActivity.this, "获取详情失败");
				}
				DialogUtil.dismiss(loadDailog);

				break;
			// Sent after the illness types are fetched, so the detail request always follows that
			// one. An id of 0 or -1 (absent extra) means a new entrustment, so only the loading
			// dialog is closed.
			case 4:
				if (savedInstanceState == null) {
					detailID = getIntent().getIntExtra(DETAIL_ID, -1);
				} else {
					detailID = savedInstanceState.getInt(DETAIL_ID, -1);
				}
				if (detailID > 0) {
					LoadData(detailID);
				} else {
					DialogUtil.dismiss(loadDailog);
				}
				break;
			case 5:
				DialogUtil.dismiss(loadDailog);
				if (msg.obj instanceof CategoryIllnessResonse) {
					CategoryIllnessResonse categoryIllnessResonse = (CategoryIllnessResonse) msg.obj;
					ToastViewUtil.toastView(MedicineDetailActivity.this,
							categoryIllnessResonse);
				}
				// Acceptance moves the entrustment from 0 to 1 locally without refetching, and
				// initData redraws the teacher's feeding buttons.
				data.setStatus(1);
				ToastShow.show(MedicineDetailActivity.this, "接受用药托付成功");
				initData();
				break;
			case 6:
				errorString = null;
				if (msg.obj == null) {
					errorString = "接受用药托付失败";
				} else {
					errorString = (String) msg.obj;
				}
				DialogUtil.dismiss(loadDailog);
				ToastShow.show(MedicineDetailActivity.this, errorString);
				break;
			// obj is the time-slot key sent by setChangeDrinkMedicineStata. That slot's feed is
			// marked done (1). The whole entrustment becomes 2 when getDone reports every slot
			// finished and stays 1 otherwise.
			case 7:
				DialogUtil.dismiss(loadDailog);
				String thime = (String) msg.obj;
				// Reused first as the feed's status and then as the entrustment's status, which is
				// why it is only raised to 2 after the feed update.
				int state = 1;
				TimespansFeedData timespansFeedData = data
						.getFeedByTime(thime);
				timespansFeedData.setStatus(state);
				if (data.getDone()) {
					state = 2;
				}
				data.setStatus(state);
				ToastShow.show(MedicineDetailActivity.this, "您更新喂药状态成功");
				initData();
				break;
			case 8:
				DialogUtil.dismiss(loadDailog);
				ToastShow.show(MedicineDetailActivity.this, "您更新喂药状态失败");
				break;
			case 9:
				DialogUtil.dismiss(loadDailog);
				data.setStatus(3);
				ToastShow.show(MedicineDetailActivity.this, "取消托付成功");
				initData();
				break;
			case 10:
				DialogUtil.dismiss(loadDailog);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept from onCreate so the handler (message 4) and initText can read restored values long
	 * after onCreate returns.
	 */
	Bundle savedInstanceState;

	/**
	 * Order matters here. data is given a placeholder status and submitter before the views are
	 * built. getCategorIllnessType opens the loading dialog that stays up through the later detail
	 * fetch. initData draws the placeholder at once, and the fetched detail redraws it later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		clinet = new MedicineEntrustedApiServiceClientImpl();
		// A missing STATE extra gives -1, the family's compose mode, which also selects the
		// "apply" title below.
		if (savedInstanceState == null) {
			state = getIntent().getIntExtra(STATE, -1);
		} else {
			state = savedInstanceState.getInt(STATE, -1);
		}
		data = new MedicineEntrustedDetailData();
		data.setStatus(state);
		data.setExcuteDate("0");
		// The submitter's full name is read from the "eye_config" preferences. On a fresh install
		// it is the empty default.
		String fullName = getSharedPreferences("eye_config", MODE_PRIVATE)
				.getString("eye_config_fullname", "");
		data.setSubmit(fullName);
		if (PropertiesConfig.isFamily()) {
			data.setStudent(EyeApplication.getInstance().getKidId());
		}
		setContentView(R.layout.medicine_detail_main);
		initView();
		getCategorIllnessType();
		initData();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		int actionBarTitleID = R.string.medicine_enrtusted;
		if (state == -1) {
			actionBarTitleID = R.string.medicine_apply_enrtusted;
		}
		actionBar.setTitle(actionBarTitleID);

	}

	/**
	 * Copies the child's name, photo and parent from the launching intent into the bundle,
	 * overwriting the name fields as it goes. initText reads these back in compose mode after a
	 * restore, together with the detail id and status.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		name = getIntent().getStringExtra(KID_PARENT);
		babyName = getIntent().getStringExtra(KID_NAME);
		url = getIntent().getStringExtra(KID_PHOTO_URL);
		outState.putString(KID_PARENT, name);
		outState.putString(KID_NAME, babyName);
		outState.putString(KID_PHOTO_URL, url);
		outState.putInt(DETAIL_ID, detailID);
		outState.putInt(STATE, state);
	}

	/**
	 * Thin wrapper so message 4 can start the detail fetch by id.
	 */
	private void LoadData(int detailID2) {
		getMedicineDetailByID(detailID2);
	}

	/**
	 * Request codes 1 to 8 mark the field editors and the three add-plan screens. onActivityResult
	 * treats any other code as the tag of an existing plan row being edited.
	 */
	public interface RequestCode {

		int MEDICINE_DETAIL_ENTURSTE_ADD = 0x01;
		int MEDICINE_DETAIL_DRINK_TIME_R = 0x02;
		int MEDICINE_DETAIL_DISEASA_TYPE_R = 0x03;
		int MEDICINE_DETAIL_ILLNESS_R = 0x04;
		int MEDICINE_DETAIL_MEDICINE_POSITION_R = 0x05;

		int MEDICINE_DETAIL_MORNING_R = 0x06;
		int MEDICINE_DETAIL_NOONING_R = 0x07;
		int MEDICINE_DETAIL_NIGHT_R = 0x08;

	}

	private void initView() {
		babyIv = (ImageView) findViewById(R.id.medicine_detail_img);

		itemContain1 = (LinearLayout) findViewById(R.id.medicine_detail_morning_list_contait);
		itemContain2 = (LinearLayout) findViewById(R.id.medicine_detail_nooning_list_contait);
		itemContain3 = (LinearLayout) findViewById(R.id.medicine_detail_night_list_contait);

		drinkTimeTv = (TextView) findViewById(R.id.medicine_detail_drink_time);
		babyNameTv = (TextView) findViewById(R.id.medicine_detail_name);
		entrunstedtV = (TextView) findViewById(R.id.medicine_detail_enturste);
		illTypeTv = (TextView) findViewById(R.id.medicine_detail_diseasa_type);
		illnessTv = (TextView) findViewById(R.id.medicine_detail_illness);
		medicinePositionTv = (TextView) findViewById(R.id.medicine_detail_medicine_position);
		entrunstedLine = (LinearLayout) findViewById(R.id.medicine_detail_enturste_content_liner);
		addEntrunstedContent = (TextView) findViewById(R.id.medicine_detail_enturste_content);
		accpetBt = (LinearLayout) findViewById(R.id.medicine_detail_accept);

		acceptRe1 = (RelativeLayout) findViewById(R.id.medicine_detail_morning_r_defalt);
		acceptRe2 = (RelativeLayout) findViewById(R.id.medicine_detail_nooning_r_defalt);
		acceptRe3 = (RelativeLayout) findViewById(R.id.medicine_detail_night_r_defalt);

		drinkStateRe1 = (RelativeLayout) findViewById(R.id.medicine_detail_morning_r_bt);
		drinkStateRe2 = (RelativeLayout) findViewById(R.id.medicine_detail_nooning_r_bt);
		drinkStateRe3 = (RelativeLayout) findViewById(R.id.medicine_detail_night_r_bt);
		drinkState1 = (TextView) findViewById(R.id.medicine_detail_morning_bt);
		drinkState2 = (TextView) findViewById(R.id.medicine_detail_nooning_bt);
		drinkState3 = (TextView) findViewById(R.id.medicine_detail_night_bt);

	}

	/**
	 * Maps status to a label and background: 0 to state_1, 1 to state_2, 2 to state_3 and 3 to
	 * state_4. Any other value except -1 falls through to the state_1 defaults. -1 hides the label
	 * but keeps its space (INVISIBLE).
	 */
	private void initStataImage() {
		stateIv = (TextView) findViewById(R.id.medicine_detail_state_iv);
		int resID = R.string.medicine_state_1;
		int imageID = R.drawable.bg_drugs_subtitle;
		if (data.getStatus() != -1) {
			if (data.getStatus() == 3) {
				resID = R.string.medicine_state_4;
				imageID = R.drawable.bg_drugs_abolition;
			} else if (data.getStatus() == 2) {
				resID = R.string.medicine_state_3;
				imageID = R.drawable.bg_drugs_done;
			} else if (data.getStatus() == 1) {
				resID = R.string.medicine_state_2;
				imageID = R.drawable.bg_drugs_doing;
			} else if (data.getStatus() == 0) {
				resID = R.string.medicine_state_1;
				imageID = R.drawable.bg_drugs_subtitle;
			}
			stateIv.setVisibility(View.VISIBLE);
			stateIv.setBackgroundResource(imageID);
			stateIv.setText(resID);
		} else {
			stateIv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called after every change to data. Each step reads data.getStatus(), so the status must be
	 * set before calling.
	 */
	private void initData() {
		updataContainView();
		initTitleRight();
		initStataImage();
		initLocalListener();
		initText();
	}

	/**
	 * Display values for the header, refilled by initText. onSaveInstanceState also overwrites
	 * them from the intent.
	 */
	String name;
	String babyName;
	String url;

	/**
	 * Server values come first. A family user composing (status -1) has no server record yet, so
	 * the child's details come from the launching intent or, after a restore, from the saved
	 * bundle.
	 */
	private void initText() {
		name = data.getSubmitName();
		babyName = data.getStudentName();
		url = data.getPicUrl();

		if (PropertiesConfig.isFamily() && -1 == data.getStatus()) {
			if (savedInstanceState == null) {
				name = getIntent().getStringExtra(KID_PARENT);
				babyName = getIntent().getStringExtra(KID_NAME);
				url = getIntent().getStringExtra(KID_PHOTO_URL);
			} else {
				name = savedInstanceState.getString(KID_PARENT);
				babyName = savedInstanceState.getString(KID_NAME);
				url = savedInstanceState.getString(KID_PHOTO_URL);
			}
		}

		entrunstedtV.setText(name == null ? "" : name);
		babyNameTv.setText(babyName == null ? "" : babyName);
		ImageLoaderUtil.load(MedicineDetailActivity.this, url,
				R.drawable.touxiang_moren, babyIv);
		// The remark row is hidden while the remark is null or empty, and shown again by the
		// editor result.
		entrunstedLine.setVisibility(TextUtils.isEmpty(data.getRemark()) ? View.GONE
				: View.VISIBLE);
		addEntrunstedContent.setText(data.getRemark());
		drinkTimeTv.setText(data.getExcuteDate());
		medicinePositionTv.setText(data.getPosition());

		String illType = data.getSickType();
		illTypeTv.setText(illType == null ? "" : illType);
		illnessTv.setText(data.getSymptom());

		// When feeds are present all three containers are cleared first, so repeated initData
		// calls do not duplicate rows. A null feed list leaves whatever rows are already shown.
		List<TimespansFeedData> datas = data.getFeeds();
		if (datas != null) {
			LinearLayout itemContain;
			List<MedicineTimeSpans> lists;
			itemContain1.removeAllViews();
			itemContain2.removeAllViews();
			itemContain3.removeAllViews();
			itemContain = itemContain3;
			int dataLenth = datas.size();

			for (int i = 0; i < dataLenth; i++) {
				TimespansFeedData timespansFeedData = datas.get(i);
				// Each feed picks its container by time-slot key. Any key other than "早" or "中"
				// lands in the night container.
				itemContain = getitemContain(timespansFeedData.getTimespan());
				lists = timespansFeedData.getTimespans();
				if (lists != null) {
					int listSize = lists.size();
					for (int j = 0; j < listSize; j++) {

						MedicineTimeSpans timeSpans = lists.get(j);

						addMedicineInfo(itemContain, timeSpans,
								timespansFeedData.getTimespan());
					}
				}
			}
		}
	}

	/**
	 * Runs 50 ms later through mhaHandler on the main thread. The field editors are clickable and
	 * their icons visible only for a family user composing. In every other case the listeners are
	 * cleared and the icons are GONE.
	 */
	private void initLocalListener() {
		mhaHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View.OnClickListener onClickListener = null;
				if (PropertiesConfig.isFamily() && -1 == data.getStatus()) {
					onClickListener = MedicineDetailActivity.this;
				}

				findViewById(R.id.medicine_detail_enturste_add)
						.setOnClickListener(onClickListener);
				findViewById(R.id.medicine_detail_drink_time_r)
						.setOnClickListener(onClickListener);
				findViewById(R.id.medicine_detail_diseasa_type_r)
						.setOnClickListener(onClickListener);
				findViewById(R.id.medicine_detail_illness_r)
						.setOnClickListener(onClickListener);
				findViewById(R.id.medicine_detail_medicine_position_r)
						.setOnClickListener(onClickListener);

				int isVisible = View.GONE;
				if (PropertiesConfig.isFamily() && -1 == data.getStatus()) {
					isVisible = View.VISIBLE;
				}

				findViewById(R.id.medicine_detail_drink_time_icon)
						.setVisibility(isVisible);
				findViewById(R.id.medicine_detail_diseasa_type_icon)
						.setVisibility(isVisible);
				findViewById(R.id.medicine_detail_illness_icon).setVisibility(
						isVisible);
				findViewById(R.id.medicine_detail_medicine_position_icon)
						.setVisibility(isVisible);

				findViewById(R.id.medicine_detail_enturste_add).setVisibility(
						isVisible);
			}
		}, 50);
	}

	/**
	 * The feedback item starts hidden. addMenu then shows it and sets its title, and
	 * initTitleRight hides it again for statuses that allow no action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.feedback, menu);
		actionItem = menu.findItem(R.id.action_feedback);
		actionItem.setVisible(false);
		addMenu();
		return true;
	}

	Menu menu;

	/**
	 * Does nothing until onCreateOptionsMenu has found the item. Status 0 or 1 labels it as cancel
	 * and any other status as submit. The click handler later tells the two apart only by
	 * comparing the title text.
	 */
	public void addMenu() {
		if (actionItem != null) {
			int resIdString = R.string.action_feedback;
			if (data.getStatus() == 0
					|| data.getStatus() == 1) {
				resIdString = R.string.action_feedcancle;
			}
			actionItem.setVisible(true);
			actionItem.setTitle(resIdString);

			actionItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// A submit first runs postDataError and posts only on "ok". A cancel
							// asks for confirmation and then cancels by the entrustment id.
							if (item.getTitle()
									.toString()
									.trim()
									.equals(MedicineDetailActivity.this
											.getString(R.string.action_feedback)
											.trim())) {
								String dataError = postDataError();
								if ("ok".equals(dataError)) {
									postMedicineDetail(data);
								} else {
									ToastShow.show(
											MedicineDetailActivity.this,
											dataError);
								}
							} else {
								DialogUtil
										.showSelectDailog(
												MedicineDetailActivity.this,
												"你确定撤销此用药托付",
												null,
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														cancleMedicineDetail(String
																.valueOf(data
																		.getId()));
													}
												});

							}

							return true;
						}
					});
		}
	}

	/**
	 * && binds tighter than ||, so the item is visible for status 0, for status 1 without
	 * getOnlyDoing, or for -1. For example, status 1 with getOnlyDoing true hides it, and status 2
	 * or 3 always hides it.
	 */
	private void initTitleRight() {
		boolean isVisible = true;
		if (data.getStatus() == 0
				|| data.getStatus() == 1 && !data.getOnlyDoing()
				|| data.getStatus() == -1) {

		} else {
			isVisible = false;
		}

		// Calling addMenu again refreshes the title after a status change, but only once the menu
		// exists. Before that, onCreateOptionsMenu handles the first setup.
		if (menu != null && isVisible) {
			addMenu();
		}

		if (actionItem != null) {
			actionItem.setVisible(isVisible);
		}
	}

	/**
	 * Picks the body layout. A teacher sees the accept button at status 0, anyone sees feeding
	 * buttons at 1 or 2, and a family user sees add-plan rows at -1. Everything else, such as
	 * status 3, gets the read-only layout.
	 */
	private void updataContainView() {
		if (!PropertiesConfig.isFamily() && data.getStatus() == 0) {
			initTeacherNotAccept();
		} else if (data.getStatus() == 1
				|| data.getStatus() == 2) {
			initTeacherDrinkMedichine();
		} else {
			if (PropertiesConfig.isFamily() && data.getStatus() == -1) {
				initHomeSendMedichine();// 家长托付状态
			} else {
				initDelfautMedichine();
			}
		}
	}

	/**
	 * Read-only layout: no accept button, no add or feeding rows, and no plan-row listeners.
	 */
	private void initDelfautMedichine() {
		accpetBt.setVisibility(View.GONE);
		accpetBt.setOnClickListener(null);
		setAddMedicineVisibility(false);
		setDrinkMedicneVisibility(false);
		setMedicinePlanOnClickListener(null);

	}

	/**
	 * Compose layout: the add rows are shown and the three plan headers open MedicineAddActivity
	 * through onClick.
	 */
	private void initHomeSendMedichine() {// 家长托付状态
		accpetBt.setVisibility(View.GONE);
		accpetBt.setOnClickListener(null);
		setAddMedicineVisibility(true);
		setDrinkMedicneVisibility(false);
		setMedicinePlanOnClickListener(this);
	}

	/**
	 * Every feeding row starts hidden. Only slots that have a feed are then shown, as done (status
	 * 1) or pending and tappable.
	 */
	private void initTeacherDrinkMedichine() {// 接受卡片
		accpetBt.setVisibility(View.GONE);
		accpetBt.setOnClickListener(null);
		setAddMedicineVisibility(false);
		setDrinkMedicneVisibility(false);
		setMedicinePlanOnClickListener(null);

		List<TimespansFeedData> datas = data.getFeeds();
		if (datas != null && datas.size() > 0) {
			int dataLenth = datas.size();
			for (int i = 0; i < dataLenth; i++) {
				TimespansFeedData indata = datas.get(i);
				if ("早".equals(indata.getTimespan())) {
					if (indata.getStatus() == 1) {
						setBackgroundandClickable(drinkState1, drinkStateRe1,
								false);
					} else {
						setBackgroundandClickable(drinkState1, drinkStateRe1,
								true);
					}
				} else if ("中".equals(indata.getTimespan())) {
					if (indata.getStatus() == 1) {
						setBackgroundandClickable(drinkState2, drinkStateRe2,
								false);
					} else {
						setBackgroundandClickable(drinkState2, drinkStateRe2,
								true);
					}
				} else {
					// Any key other than "早" or "中" is treated as the night slot, matching
					// getitemContain.
					if (indata.getStatus() == 1) {
						setBackgroundandClickable(drinkState3, drinkStateRe3,
								false);
					} else {
						setBackgroundandClickable(drinkState3, drinkStateRe3,
								true);
					}
				}
			}
		}
	}

	/**
	 * isClick true means the feeding is still pending: not-done background and text, with this
	 * activity as the click listener. false shows the done state with no listener. The row is made
	 * visible either way.
	 */
	private void setBackgroundandClickable(TextView drinkState,
			RelativeLayout drinkStateRe, boolean isClick) {
		drinkState.setOnClickListener(!isClick ? null : this);

		drinkState
				.setBackgroundResource(isClick ? R.drawable.btn_drugs_notdo
						: R.drawable.btn_drugs_doing);
		drinkState.setText(isClick ? R.string.medicine_not_drink
				: R.string.medicine_do_drink);

		drinkStateRe.setVisibility(View.VISIBLE);
		// Family users only view feeding progress, so the listener set above is always removed for
		// them.
		if (PropertiesConfig.isFamily()) {
			drinkState.setOnClickListener(null);
		}
	}

	/**
	 * Status 0 for a teacher: only the accept button is active. setMedicinePlanOnClickListener
	 * binds rows only when status is -1.
	 */
	private void initTeacherNotAccept() {
		accpetBt.setVisibility(View.VISIBLE);
		accpetBt.setOnClickListener(this);
		setAddMedicineVisibility(false);
		setDrinkMedicneVisibility(false);
		setMedicinePlanOnClickListener(null);
		setMedicinePlanOnClickListener(this);
	}

	private void setDrinkMedicneVisibility(boolean is) {
		int visibility = is ? View.VISIBLE : View.GONE;

		drinkStateRe1.setVisibility(visibility);
		drinkStateRe2.setVisibility(visibility);
		drinkStateRe3.setVisibility(visibility);
	}

	/**
	 * The plan headers are bound only while composing (status -1). At any other status the call
	 * leaves the views unchanged.
	 */
	private void setMedicinePlanOnClickListener(View.OnClickListener onClickListener) {
		if (data.getStatus() == -1) {
			findViewById(R.id.medicine_detail_morning_r).setOnClickListener(
					onClickListener);
			findViewById(R.id.medicine_detail_nooning_r).setOnClickListener(
					onClickListener);
			findViewById(R.id.medicine_detail_night_r).setOnClickListener(
					onClickListener);
		}
	}

	private void setAddMedicineVisibility(boolean is) {
		int visibility = is ? View.VISIBLE : View.GONE;
		acceptRe1.setVisibility(visibility);
		acceptRe2.setVisibility(visibility);
		acceptRe3.setVisibility(visibility);
	}

	/**
	 * Handles every view this activity listens to. Editors are started for a result, and the three
	 * feeding buttons confirm and report one time slot as done.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.medicine_detail_accept:// 点击接受用药托付
			DialogUtil.showSelectDailog(MedicineDetailActivity.this,
					"您是否接受此用药托付", null, "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							postTeacherAcceptMedicine();
						}
					});

			break;
		case R.id.medicine_detail_enturste_add:// 点击添加托付说明
			intent = new Intent(this, MedicineContentUpdataActivity.class);
			intent.putExtra("content",
					getMedicineEnturste());
			intent.putExtra("title",
					R.string.medicine_add_enrtusted);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_ENTURSTE_ADD);
			break;
		// Drink time and illness type share one picker, told apart by passing the clicked view id
		// as "list_name".
		case R.id.medicine_detail_drink_time_r:// 点击更改服药时间
			intent = new Intent(this, MedicineDrinkTimeActivity.class);
			intent.putExtra("list_name", id);
			intent.putExtra("title",
					R.string.medicine_detail_drink_time);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_DRINK_TIME_R);
			break;
		case R.id.medicine_detail_diseasa_type_r:// 点击更改生病类型
			intent = new Intent(this, MedicineDrinkTimeActivity.class);
			intent.putExtra("list_name", id);
			intent.putExtra("title",
					R.string.medicine_detail_diseasa_type);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_DISEASA_TYPE_R);
			break;
		case R.id.medicine_detail_illness_r:// 点击更改生病症状
			intent = new Intent(this, MedicineContentUpdataActivity.class);
			intent.putExtra("content",
					getMedicineIllness());
			intent.putExtra("title",
					R.string.medicine_detail_illness);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_ILLNESS_R);
			break;
		case R.id.medicine_detail_medicine_position_r:// 点击更改药物存放位置
			intent = new Intent(this, MedicineContentUpdataActivity.class);
			intent.putExtra("content",
					getMedicinePosition());
			intent.putExtra("title",
					R.string.medicine_detail_medicine_position);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_MEDICINE_POSITION_R);
			break;
		case R.id.medicine_detail_morning_r:// 点击添加早次用药计划
			intent = new Intent(this, MedicineAddActivity.class);
			startActivityForResult(intent, RequestCode.MEDICINE_DETAIL_MORNING_R);
			break;
		case R.id.medicine_detail_morning_bt:
			setChangeDrinkMedicineStata(String.valueOf(data.getId()),
					"早");
			break;
		case R.id.medicine_detail_nooning_r:// 点击添加中次用药计划
			intent = new Intent(this, MedicineAddActivity.class);
			startActivityForResult(intent,
					RequestCode.MEDICINE_DETAIL_NOONING_R);
			break;
		case R.id.medicine_detail_nooning_bt:
			setChangeDrinkMedicineStata(String.valueOf(data.getId()),
					"中");
			break;
		case R.id.medicine_detail_night_r:// 点击添加晚次用药计划
			intent = new Intent(this, MedicineAddActivity.class);
			startActivityForResult(intent, RequestCode.MEDICINE_DETAIL_NIGHT_R);
			break;
		case R.id.medicine_detail_night_bt:
			setChangeDrinkMedicineStata(String.valueOf(data.getId()),
					"晚");
			break;
		default:
			break;
		}
	}

	/**
	 * These three read the current text so the editor opens prefilled. A null text becomes "".
	 */
	private String getMedicineIllness() {
		CharSequence illness = illnessTv.getText();
		return illness == null ? "" : illness.toString();
	}

	private String getMedicineEnturste() {
		CharSequence enturste = addEntrunstedContent.getText();
		return enturste == null ? "" : enturste.toString();
	}

	private String getMedicinePosition() {
		CharSequence position = medicinePositionTv.getText();
		return position == null ? "" : position.toString();
	}

	/**
	 * Cancelled editors (any result other than RESULT_OK) change nothing. Each case writes the
	 * value into data and into its text view, so postDataError and the submit see the edit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String name;
		String mtext;
		String time;
		switch (requestCode) {
		case RequestCode.MEDICINE_DETAIL_ENTURSTE_ADD:
			mtext = data.getStringExtra(MEDICINE_UPDATA_CONTENT);
			this.data.setRemark(mtext);
			setText(addEntrunstedContent, mtext);
			entrunstedLine.setVisibility(View.VISIBLE);
			break;
		// The picker returns a CategoryIllness under MEDICINE_ADD_DRINKTIME. For drink time its id
		// is stored as the date string and its name is shown.
		case RequestCode.MEDICINE_DETAIL_DRINK_TIME_R:
			CategoryIllness ttypeDrinkTime = (CategoryIllness) data
					.getSerializableExtra(MEDICINE_ADD_DRINKTIME);
			this.data.setExcuteDate(String.valueOf(ttypeDrinkTime.getId()));
			setText(drinkTimeTv, ttypeDrinkTime.getName());
			break;
		// The same extra key is used for the illness type, but here the name is stored as well as
		// shown.
		case RequestCode.MEDICINE_DETAIL_DISEASA_TYPE_R:
			CategoryIllness ttypeSickType = (CategoryIllness) data
					.getSerializableExtra(MEDICINE_ADD_DRINKTIME);
			this.data.setSickType(ttypeSickType.getName());
			setText(illTypeTv, ttypeSickType.getName());
			break;
		case RequestCode.MEDICINE_DETAIL_ILLNESS_R:
			mtext = data.getStringExtra(MEDICINE_UPDATA_CONTENT);
			this.data.setSymptom(mtext);
			setText(illnessTv, mtext);
			break;
		case RequestCode.MEDICINE_DETAIL_MEDICINE_POSITION_R:
			mtext = data.getStringExtra(MEDICINE_UPDATA_CONTENT);
			this.data.setPosition(mtext);
			setText(medicinePositionTv, mtext);
			break;
		// New plan rows are added to both the container and the model through the String overload
		// of addMedicineInfo.
		case RequestCode.MEDICINE_DETAIL_MORNING_R:// 点击添加早次用药计划
			name = data.getStringExtra(MEDICINE_ADD_NAME);
			mtext = data.getStringExtra(MEDICINE_ADD_TEXT);
			addMedicineInfo(itemContain1, name, mtext, "早");
			break;
		case RequestCode.MEDICINE_DETAIL_NOONING_R:
			name = data.getStringExtra(MEDICINE_ADD_NAME);
			mtext = data.getStringExtra(MEDICINE_ADD_TEXT);
			addMedicineInfo(itemContain2, name, mtext, "中");
			break;
		case RequestCode.MEDICINE_DETAIL_NIGHT_R:
			name = data.getStringExtra(MEDICINE_ADD_NAME);
			mtext = data.getStringExtra(MEDICINE_ADD_TEXT);
			addMedicineInfo(itemContain3, name, mtext, "晚");
			break;
		// An edited plan row comes back under its own tag as request code. That row and its
		// divider are removed from the container found by the returned "time".
		default:
			time = data.getStringExtra("time");
			name = data.getStringExtra(MEDICINE_ADD_NAME);
			mtext = data.getStringExtra(MEDICINE_ADD_TEXT);
			LinearLayout linearLayout = getitemContain(time);
			MedicinePlanItem contentView = (MedicinePlanItem) linearLayout
					.findViewWithTag(Integer.valueOf(requestCode));
			delMedicinePlan(linearLayout, contentView);
			changgeItemContainBg(linearLayout);
			// Rebuilds the rice and plan parts the way the row stored them. For "饭前,一次一片", rice is
			// "饭前" and plan is "一次一片", the text after the last comma. Text without a comma gives
			// plan "", and any text not starting with "饭前" counts as "饭后".
			String rice = "饭前";
			if (!mtext.startsWith("饭前")) {
				rice = "饭后";
			}
			String plan = "";
			if (mtext.contains(",")) {
				plan = mtext.substring(mtext.lastIndexOf(",") + 1);
			}

			// Removes the matching entry from the model so it agrees with the rows left in the
			// container.
			this.data.getFeedByTime(time).delMedicineTimeSpan(name, plan, rice);
			break;
		}
	}

	/**
	 * Removes a row together with the divider just before it. A null row changes nothing. A row at
	 * index 0 has no divider before it, so only the row itself goes.
	 */
	public void delMedicinePlan(LinearLayout linearLayout,
			MedicinePlanItem centent) {
		if (centent != null) {
			int childCount = getRemoveChildCount(linearLayout, centent);
			if (childCount > 0) {
				linearLayout.removeViewAt(childCount - 1);
			}
			linearLayout.removeView(centent);
		}
	}

	private void setText(TextView textview, String texts) {
		String defaultTesStrinString = texts == null ? "" : texts;
		textview.setText(defaultTesStrinString);
	}

	/**
	 * Used for rows added in this session. It wires click-to-edit and long-click-to-delete and
	 * appends a new MedicineTimeSpans to the slot's feed, so the view and data grow together.
	 */
	private void addMedicineInfo(LinearLayout itemContain, String name,
			String plan, String time) {
		MedicinePlanItem linearLayout = new MedicinePlanItem(this);
		linearLayout.setOnClickListener(new MedicinePlanItemOnClickListener());
		linearLayout.setOnLongClickListener(this);

		linearLayout.initData(name, plan, time);
		// A dashed divider goes before every row except the first, which is why removals also take
		// the child just before a row.
		if (itemContain.getChildCount() != 0) {
			TextView view = getLiner();
			itemContain.addView(view);
		}
		itemContain.addView(linearLayout);
		TimespansFeedData feedByTime = data.getFeedByTime(time);
		MedicineTimeSpans medicineTimeSpans = new MedicineTimeSpans();
		medicineTimeSpans.setMedicineName(name);
		medicineTimeSpans.setRice_beforeOrafterAndMedicineUsageDosage(plan);
		List<MedicineTimeSpans> list = feedByTime.getTimespans();
		list.add(medicineTimeSpans);

		changgeItemContainBg(itemContain);
	}

	/**
	 * Used when rebuilding from loaded data. The entries already exist in the model, so only the
	 * view is created, and no click or long-click listener is attached.
	 */
	private void addMedicineInfo(LinearLayout itemContain,
			MedicineTimeSpans timeSpans, String time) {
		MedicinePlanItem linearLayout = new MedicinePlanItem(this);
		linearLayout.initData(timeSpans.getMedicineName(), timeSpans.getPlan(),
				time);
		((TextView) linearLayout
				.findViewById(R.id.medicine_paly_medicinename)).getText();
		if (itemContain.getChildCount() != 0) {
			TextView view = getLiner();
			itemContain.addView(view);
		}
		itemContain.addView(linearLayout);
		changgeItemContainBg(itemContain);
	}

	/**
	 * Opens the add screen prefilled with the row's values. The row's Integer tag becomes the
	 * request code, which is how onActivityResult finds the row again.
	 */
	class MedicinePlanItemOnClickListener implements View.OnClickListener {

		private MedicinePlanItemOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			MedicinePlanItem medicinePlanItem = (MedicinePlanItem) v;

			int tag = (Integer) v.getTag();
			Intent intent = new Intent(MedicineDetailActivity.this,
					MedicineAddActivity.class);
			intent.putExtra("name",
					medicinePlanItem.getName());
			intent.putExtra("rice",
					medicinePlanItem.getRice());
			intent.putExtra("plan",
					medicinePlanItem.getPlan());
			intent.putExtra("time", medicinePlanItem.getTime());
			startActivityForResult(intent, tag);
		}
	}

	/**
	 * Back follows the same path as the action bar's home button.
	 */
	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	/**
	 * While composing (or with no data) the user must confirm discarding the edits. Otherwise the
	 * activity returns a summary with the current id, date, symptom, child name and status so the
	 * caller can update its list.
	 */
	public void confirmFinish() {
		if (data == null || data.getStatus() == -1) {
			DialogUtil.showSelectDailog(MedicineDetailActivity.this, "您是否放弃编辑",
					"", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			Intent intent = new Intent();

			MedicineEntrustedResponseData data = new MedicineEntrustedResponseData();
			data.setId(this.data.getId());
			data.setEntrustTime(this.data.getExcuteDate());
			data.setName(this.data.getSymptom());
			data.setPatriarch(babyNameTv.getText().toString());
			data.setStatus(this.data.getStatus());
			intent.putExtra("obj", data);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Opens the shared loading dialog. Types are fetched from the network when
	 * DataUpdataUtil.isExpire says so, and read from local storage otherwise. A null result keeps
	 * the previous list.
	 */
	private void getCategorIllnessType() {
		loadDailog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				List<CategoryIllness> medicineEntrustedIllnessType = null;
				if (DataUpdataUtil.isExpire(MedicineDetailActivity.this)) {
					medicineEntrustedIllnessType = clinet
							.getMedicineEntrustedIllnessType(
									MedicineDetailActivity.this,
									"常见病", EyeApplication
											.getInstance().getAccessToken());
				} else {
					medicineEntrustedIllnessType = MedicineEntrustedApiServiceClientImpl
							.getLoacalIllnessType(MedicineDetailActivity.this);
				}
				if (medicineEntrustedIllnessType != null) {
					illnessTypes = medicineEntrustedIllnessType;
				}
				// Message 4 is sent even when no types were found, so the detail fetch still runs.
				mhaHandler.sendEmptyMessage(4);
			}
		});
	}

	/**
	 * Fetches the entrustment on a worker thread. The raw response, possibly null, is handed to
	 * message 3 for checking.
	 */
	private void getMedicineDetailByID(final int mID) {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = clinet.getMedicineEntrustedDtail(mID,
						EyeApplication.getInstance().getAccessToken());
				mhaHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Any open loading dialog is closed before a new one is shown, so only one is referenced by
	 * loadDailog.
	 */
	private void cancleMedicineDetail(final String id) {
		DialogUtil.dismiss(loadDailog);
		loadDailog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Defaults to 10 (failure) and switches to 9 only when the client reports success.
				msg.what = 10;
				boolean cannle = clinet.cancleMedicineEntrusted(id,
						EyeApplication.getInstance().getAccessToken());
				if (cannle) {
					msg.what = 9;
				}
				mhaHandler.sendMessage(msg);
			}
		});

	}

	private void postMedicineDetail(
			final MedicineEntrustedDetailData postBody) {
		DialogUtil.dismiss(loadDailog);
		loadDailog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Defaults to 0. A null response or any code other than CODE_OK or "501" ends in
				// the generic failure text.
				msg.what = 0;
				MedicineEntrustedDetailPostResonse post = clinet
						.postMedicineEntrusted(postBody, EyeApplication
								.getInstance().getKidId(), EyeApplication
								.getInstance().getAccessToken());
				if (post != null
						&& (ResponseMetadata.CODE_OK.equals(post.get_metadata().getCode()))) {
					msg.what = 1;
					msg.obj = post;
				} else if (post != null
						&& ("501".equals(post.get_metadata().getCode()))) {
					// On "501" the server's message is passed on so the user sees it instead of
					// the generic text.
					msg.obj = post.get_metadata().getMessage();
				}
				mhaHandler.sendMessage(msg);
			}
		});
	}

	private void postTeacherAcceptMedicine() {
		loadDailog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// msg.what starts at 0 here, so a null or unrecognised response is shown through
				// case 0's submit-failure handling rather than case 6.
				Message msg = new Message();
				CategoryIllnessResonse accpetResonse = clinet.postAccept(
						String.valueOf(data.getId()), EyeApplication
								.getInstance().getAccessToken());
				if (accpetResonse != null
						&& (ResponseMetadata.CODE_OK.equals(accpetResonse.get_metadata().getCode()))) {
					msg.what = 5;
					msg.obj = accpetResonse;
				} else if (accpetResonse != null
						&& ("501".equals(accpetResonse.get_metadata().getCode()))) {
					msg.what = 6;
					msg.obj = accpetResonse.get_metadata().getMessage();
				}
				mhaHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Asks for confirmation before reporting a slot as fed. The call sends the entrustment id,
	 * slot key, application user id and token.
	 */
	private void setChangeDrinkMedicineStata(final String id, final String time) {
		DialogUtil.showSelectDailog(MedicineDetailActivity.this, "您是否完成此喂药过程",
				null, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadDailog = DialogUtil
								.show(MedicineDetailActivity.this);
						ThreadPoolUtil.execute(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 8;
								boolean accpetResonse = clinet
										.changeDrinkMedicineState(
												id,
												time,
												EyeApplication.getInstance().initialData.getId(),
												EyeApplication.getInstance()
														.getAccessToken());
								if (accpetResonse) {
									msg.what = 7;
								}
								// The slot key is attached on both outcomes. Only message 7 uses
								// it, to find and update that slot's feed.
								msg.obj = time;
								mhaHandler.sendMessage(msg);
							}
						});
					}
				});
	}

	/**
	 * Checks the fields in a fixed order and returns the first problem's message, or "ok". For
	 * example, with a date set but an empty illness type, the illness-type message comes back even
	 * if later fields are also empty.
	 */
	private String postDataError() {
		String resError = "ok";
		if (data == null) {
			resError = "程序错误";
		} else if (TextUtils.isEmpty(data.getExcuteDate())) {
			resError = "请选择喂药时间";
		} else if (TextUtils.isEmpty(data.getSickType())) {
			resError = "请选择生病类型";
		} else if (TextUtils.isEmpty(data.getSymptom())) {
			resError = "请选择生病症状";
		} else if (TextUtils.isEmpty(data.getPosition())) {
			resError = "请选择药品位置";
		} else if ((itemContain1.getChildCount() == 0)
				&& (itemContain2.getChildCount() == 0)
				&& (itemContain3.getChildCount() == 0)) {
			// Counts children of all three containers, so at least one plan row must have been
			// added.
			resError = "请填写用药计划";
		} else if (!data.getFeedByTime("早").isAllData()
				&& !data.getFeedByTime("中").isAllData()
				&& !data.getFeedByTime("晚").isAllData()) {
			// Fails only when none of the three slots reports complete data. One complete slot is
			// enough to pass.
			resError = "请完善用药计划";
		}

		return resError;
	}

	/**
	 * Kept so SureClickListener can close the popup after deleting.
	 */
	PopupWindow delPup;

	/**
	 * A long press opens a small popup next to the row. Tapping it asks for confirmation, and
	 * SureClickListener then deletes the row from both the model and the view.
	 */
	@Override
	public boolean onLongClick(View v) {
		delPup = PopupWindowUtil.init(getApplicationContext(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						MedicinePlanItem playView = (MedicinePlanItem) v;
						DialogUtil.showSelectDailog(MedicineDetailActivity.this,
								"你确定删除此用药计划", null, "确定",
								new SureClickListener(data, playView));
					}
				});
		PopupWindowUtil.show(delPup, v);
		return true;
	}

	/**
	 * Holds the data object and the row taken at long-press time. The deletion matches the model
	 * entry by the row's name, plan and rice.
	 */
	class SureClickListener implements DialogInterface.OnClickListener {
		private MedicineEntrustedDetailData data;
		private MedicinePlanItem playView;

		public SureClickListener(MedicineEntrustedDetailData data,
				MedicinePlanItem playView) {
			super();
			this.data = data;
			this.playView = playView;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			data.getFeedByTime(playView.getTime()).delMedicineTimeSpan(
					playView.getName(), playView.getPlan(), playView.getRice());
			LinearLayout linearLayout = getitemContain(playView.getTime());
			// Finds the row's index so the divider before it can be removed first, as in
			// delMedicinePlan.
			int childCount = getRemoveChildCount(linearLayout, playView);
			if (childCount > 0) {
				linearLayout.removeViewAt(childCount - 1);
			}
			linearLayout.removeView(playView);
			changgeItemContainBg(linearLayout);
			delPup.dismiss();
		}
	};

	/**
	 * Returns the row's index in the container. If the row is absent, or the container is null, it
	 * returns 0, which callers treat as "no divider before it".
	 */
	protected int getRemoveChildCount(LinearLayout linearLayout,
			MedicinePlanItem centent) {
		int result = 0;
		if (linearLayout != null) {
			int childCount = linearLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = linearLayout.getChildAt(i);
				if (centent.equals(childAt)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Every Integer-tagged row except the last gets the first background, and the last child gets
	 * the second. Dividers, tagged "liner", are skipped in the loop. For example, [row, liner,
	 * row] gives bg_1, untouched, bg_2.
	 */
	protected void changgeItemContainBg(LinearLayout itemContain) {
		int childCount = itemContain.getChildCount();
		for (int i = 0; i < childCount - 1; i++) {
			View view = itemContain.getChildAt(i);
			Object obj = view.getTag();
			if (obj instanceof Integer) {
				view.setBackgroundResource(R.drawable.medicine_plan_item_bg_1);
			}
		}
		if (itemContain.getChildCount() > 0) {
			itemContain.getChildAt(itemContain.getChildCount() - 1)
					.setBackgroundResource(R.drawable.medicine_plan_item_bg_2);
		}
	}

	/**
	 * Maps "早" to the morning container and "中" to the noon container. Every other value,
	 * including null, gives the night container.
	 */
	public LinearLayout getitemContain(String timespan) {
		String timespanString = timespan;
		LinearLayout itemContain = itemContain3;
		if ("早".equals(timespanString)) {
			itemContain = itemContain1;
		} else if ("中".equals(timespanString)) {
			itemContain = itemContain2;
		}
		return itemContain;
	}

	public TextView getLiner() {
		TextView view = new TextView(this);
		// -1 is MATCH_PARENT, so the divider is full width and one pixel high.
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
		view.setBackgroundResource(R.drawable.liner_xuxian);
		view.setTag("liner");
		return view;
	}

	/**
	 * Replaced in onCreate by the STATE extra or saved value, and saved again in
	 * onSaveInstanceState.
	 */
	int state = 0;

	/**
	 * The action bar's up button goes through confirmFinish, the same as back, and other items go
	 * to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			confirmFinish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Page analytics are ended on pause and started on resume under the same "medicineDetail"
	 * name, so each visible period is reported as one page view.
	 */
	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd(
				"medicineDetail");
		UmengUtil.getInstance().onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart(
				"medicineDetail");
		UmengUtil.getInstance().onResume(this);
	}

}
