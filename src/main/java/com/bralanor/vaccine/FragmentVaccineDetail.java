/*
 * Shows one vaccine record loaded from the local VaccineDao and lets the user flip its done
 * status. A tap disables the button and sends the opposite status to the server on the shared
 * thread pool. On success the worker updates and saves the record, then posts a message. The
 * handler, on the thread that created the fragment, redraws the button or shows the error, and
 * makes the button clickable again.
 */
package com.bralanor.vaccine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.VaccineData;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.biz.ChildCareNet;

public class FragmentVaccineDetail extends RoboSherlockFragment {
	Button button;
	VaccineDao vaccineDao;
	VaccineData vaccineData;
	/**
	 * Message codes posted from the worker to the handler.
	 */
	public final static int FAIL = 0x2;
	public final static int FINISH = 0x1;
	private String vaccineId;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A detached fragment ignores the result, since resources and the toast need an
			// activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case FINISH:
				button.setText(vaccineData.isStatus() ? R.string.vaccine_finish
						: R.string.vaccine_finish_none);
				button.setTextColor(vaccineData.isStatus() ? getResources().getColor(
						R.color.medicine_text_cs_color) : getResources().getColor(
						R.color.dark_gray));
				break;
			case FAIL:
				ToastShow.show(getActivity(), (String) msg.obj);
				break;
			}
			// Reached for every code, including the empty message 0 sent when no record was
			// loaded.
			button.setClickable(true);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The id stored under "key"; it stays null when no arguments were passed.
			vaccineId = (String) getArguments().get("key");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vaccine_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		vaccineDao = new VaccineDao(getActivity());
		initViews();
	}

	private void initViews() {
		View view = getView();
		TextView toptip = (TextView) view.findViewById(R.id.vcaccine_toptip);
		TextView functions = (TextView) view.findViewById(R.id.vcaccine_functions);
		TextView age = (TextView) view.findViewById(R.id.vcaccine_age);
		button = (Button) view.findViewById(R.id.vcaccine_bt);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setClickable(false);
				toggleStatus();
			}
		});

		// May be null; the text views are then left as inflated, and a tap on the button only
		// re-enables it.
		vaccineData = vaccineDao.getVaccineData(vaccineId);
		if (vaccineData != null) {
			toptip.setText(vaccineData.getTopTip() == null ? "" : vaccineData.getTopTip());
			functions.setText(vaccineData.getFunctions() == null ? "" : vaccineData.getFunctions());
			age.setText(vaccineData.getVaccineAge() == null ? "" : vaccineData.getVaccineAge());
			button.setText(vaccineData.isStatus() ? R.string.vaccine_finish
					: R.string.vaccine_finish_none);
			button.setTextColor(vaccineData.isStatus() ? getResources().getColor(
					R.color.medicine_text_cs_color) : getResources().getColor(R.color.dark_gray));

		}
	}

	private void toggleStatus() {
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				if (vaccineData == null) {
					handler.sendEmptyMessage(0);
					return;
				} else {

					String apiUrl = PropertiesConfig.getApiUrl()
							+ "/students/{sid}/vaccines/{id}?status={status}";
					apiUrl = apiUrl.replace("{sid}", EyeApplication.getInstance().getKidId());
					apiUrl = apiUrl.replace("{id}", vaccineId);
					// Requests the opposite of the current status: a done record sends
					// status=false.
					apiUrl = apiUrl.replace("{status}", String.valueOf(!vaccineData.isStatus()));
					CommentResponse model = ChildCareNet.putVaccines(apiUrl, EyeApplication
							.getInstance().getAccessToken());
					Message msg = new Message();
					// A missing response or missing metadata gets the generic connection-failure
					// text; a rejected call shows the server's message.
					if (model == null) {
						msg.obj = "服务器连接失败";
						msg.what = FAIL;
					} else if (model.get_metadata() == null) {
						msg.obj = "服务器连接失败";
						msg.what = FAIL;
					} else if (!model.get_metadata().isSucessful()) {
						msg.obj = model.get_metadata().getMessage();
						msg.what = FAIL;
					} else {
						msg.what = FINISH;
						// Flipped and saved locally only after the server accepts, and before the
						// message is sent, so the handler reads the new value.
						vaccineData.setStatus(vaccineData.isStatus() ? false : true);
						vaccineDao.putVaccine(vaccineData);
					}
					handler.sendMessage(msg);
				}

			}
		});

	}

}
