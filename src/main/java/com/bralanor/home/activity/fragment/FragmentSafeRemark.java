/*
 * Lets the user edit a remark and save it to the server, building on FragmentUserUpdata, whose
 * editText, onSave and closeBoard are used here. The remark id and a JSON template come from the
 * fragment arguments. When PropertiesConfig.isFamily() is false, the save menu item is shown and
 * the text is editable; when it is true, both are turned off. Saving shows a progress dialog,
 * fills the typed text into the template and posts it with SafeApiServiceClientImpl.postRemark in
 * a RoboAsyncTask. On success it calls onSave and closes the keyboard.
 */
package com.bralanor.home.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.DialogUtil;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.biz.SafeApiServiceClientImpl;
import com.cylavo.pay.util.ToastViewUtil;
import com.google.gson.Gson;

import roboguice.util.RoboAsyncTask;

public class FragmentSafeRemark extends FragmentUserUpdata {

	private String id;
	private String json;
	private SafeApiServiceClientImpl clinet;

	private Dialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			id = getArguments().getString("id");
			json = getArguments().getString("json");
		}
		this.clinet = new SafeApiServiceClientImpl();
		// The same isFamily check disables editText in onActivityCreated, so family mode is
		// read-only with no save item.
		setHasOptionsMenu(!PropertiesConfig.isFamily());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		editText.setFocusable(!PropertiesConfig.isFamily());
		editText.setEnabled(!PropertiesConfig.isFamily());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item comes from the menu built by super.onCreateOptionsMenu and is retitled "保存" to
		// act as the save button.
		MenuItem item = menu.findItem(R.id.action_feedback);
		item.setTitle("保存");

		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				dialog = DialogUtil.show(getActivity(), "备注", "正在上传备注");

				new RoboAsyncTask<CommentResponse>(getActivity()) {

					@Override
					public CommentResponse call() throws Exception {

						// The template must contain the quoted placeholder "{json}". Gson turns
						// the text into a quoted, escaped JSON string, so template
						// {"remark":"{json}"} with text ok becomes {"remark":"ok"}.
						String postJson = json.replace("\"{json}\"", new Gson()
								.toJson(editText.getText().toString()));

						CommentResponse commentResponse = clinet.postRemark(id,
								postJson, EyeApplication.getInstance()
										.getAccessToken());

						// A missing response or metadata, and an unsuccessful result, are both
						// thrown so every failure reaches onException with a message.
						if (commentResponse == null
								|| commentResponse.get_metadata() == null) {
							throw new Exception("网络错误!");
						}

						if (!commentResponse.get_metadata().isSucessful()) {
							throw new Exception(commentResponse.get_metadata()
									.getMessage());
						}

						return commentResponse;
					}

					@Override
					protected void onException(Exception e)
							throws RuntimeException {
						// The progress dialog is dismissed on both the failure and success paths.
						DialogUtil.dismiss(dialog);

						ToastUtils.show(getActivity(), e.getMessage());
					}

					@Override
					public void onSuccess(CommentResponse r) {
						ToastViewUtil.toastView(getActivity(), r);

						DialogUtil.dismiss(dialog);

						// onSave and closeBoard run only after the server accepted the remark.
						onSave();
						closeBoard(getActivity());
					}

				}.execute();

				// Returning true consumes the click so no other handler processes it.
				return true;
			}
		});
	}

}
