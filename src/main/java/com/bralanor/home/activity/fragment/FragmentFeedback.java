package com.bralanor.home.activity.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.PropertiesConfig;
import com.cylavo.network.biz.SafeApiServiceClientImpl;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import roboguice.util.RoboAsyncTask;

/**
 * 意见反馈: the user writes what they think of the app and 提交 sends it to the school server
 * (SafeApiServiceClientImpl.commitFeedBack) with the phone's model and Android version and the app's
 * flavour and version.
 */
public class FragmentFeedback extends RoboSherlockFragment {

	private EditText content;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		content = (EditText) view.findViewById(R.id.feedback_content);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feedback, menu);
		menu.findItem(R.id.action_feedback).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				submit();
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void submit() {
		final String text = content.getText().toString().trim();
		if (text.length() == 0) {
			ToastShow.show(getActivity(), "请填写反馈内容");
			return;
		}
		dialog = DialogUtil.show(getActivity(), "意见反馈", "正在提交");
		new RoboAsyncTask<Boolean>(getActivity()) {
			@Override
			public Boolean call() throws Exception {
				String version = "";
				try {
					version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				return new SafeApiServiceClientImpl().commitFeedBack(text, EyeApplication.getInstance().getAccessToken(),
						Build.MODEL, Build.VERSION.RELEASE, PropertiesConfig.isFamily(), version);
			}

			@Override
			protected void onSuccess(Boolean sent) throws Exception {
				if (sent) {
					ToastShow.show(getContext(), "提交成功，感谢您的反馈");
					getActivity().finish();
				} else {
					ToastShow.show(getContext(), "提交失败，请稍后再试");
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				DialogUtil.dismiss(dialog);
			}
		}.execute();
	}
}
