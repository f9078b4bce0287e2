package com.bralanor.square;

import android.os.Bundle;
import android.text.TextUtils;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.ToastShow;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

import roboguice.util.RoboAsyncTask;

/**
 * 广场: the square's activities (BaseFragment), opened by the public board's tile "plazaActivity" ("loc": where
 * the user is) and by FragmentSelectSquareType, which names the activity picked ("id") and the photo to send to it
 * ("key": its URL, "fileId": its moment).
 */
public class SquareMainActivity extends ChatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			BaseFragment fragment = new BaseFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.vp_pages, fragment).commit();
			String photo = getIntent().getStringExtra("key");
			if (!TextUtils.isEmpty(photo)) {
				sendPhoto(getIntent().getStringExtra("id"), getIntent().getStringExtra("fileId"), photo);
			}
		}
	}

	/** Sends the photo to the square's activity. */
	private void sendPhoto(final String id, final String fileId, final String url) {
		new RoboAsyncTask<String>(this) {
			@Override
			public String call() throws Exception {
				return SafeApiServiceClientImpl.uploadSquarePhoto(id, fileId, url,
						EyeApplication.getInstance().getAccessToken());
			}

			@Override
			protected void onSuccess(String result) {
				ToastShow.show(SquareMainActivity.this, "ok".equals(result) ? "已发送到广场"
						: (TextUtils.isEmpty(result) ? "发送到广场失败" : result));
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				ToastShow.show(SquareMainActivity.this, "发送到广场失败");
			}
		}.execute();
	}
}
