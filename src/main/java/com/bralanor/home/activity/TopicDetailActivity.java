package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.ui.adapters.MomentDetailAdapter;
import com.bralanor.ui.adapters.NewRefreshTimelineAdapter;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.MomentDetail;
import com.cylavo.dto.v2.MomentDetailCommentsItem;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情: the moment a list item opens ("moment", or the "id" of a homework), shown as in the timelines (like,
 * reply, pictures, voice, video), with its comments (GET /Moment/{id}). The user comments, deletes a comment of
 * theirs (or one on their moment), deletes their moment (or, with "delhomework", the homework); a teacher approves
 * a moment that waits for approval. Any change gives RESULT_OK, so that the list reloads.
 */
public class TopicDetailActivity extends ChatBaseActivity implements IRemoveCommentListener {

	private static final int APPROVE = 1;
	private static final int DELETE = 2;
	private static final int DELETE_COMMENT = 3;

	private String momentId;
	private boolean delhomework;

	private FrameLayout momentLayout;
	private Button approveButton;
	private Button deleteButton;
	private EditText commentEdit;

	private NewRefreshTimelineAdapter momentAdapter;
	private final List<TimelineResponseData> moments = new ArrayList<TimelineResponseData>();
	private MomentDetailAdapter commentAdapter;
	private final List<MomentDetailCommentsItem> comments = new ArrayList<MomentDetailCommentsItem>();

	private ApiWebServiceClientImpl apiClient = new ApiWebServiceClientImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		getSupportActionBar().setTitle("详情");

		TimelineResponseData moment = (TimelineResponseData) getIntent().getSerializableExtra("moment");
		momentId = moment != null ? moment.getId() : getIntent().getStringExtra("id");
		delhomework = getIntent().getBooleanExtra("delhomework", false);

		ListView listView = (ListView) findViewById(R.id.topic_detail_list);
		View header = LayoutInflater.from(this).inflate(R.layout.topic_detail_moment, null);
		momentLayout = (FrameLayout) header.findViewById(R.id.topic_detail_moment);
		approveButton = (Button) header.findViewById(R.id.topic_detail_approve);
		deleteButton = (Button) header.findViewById(R.id.topic_detail_delete);
		listView.addHeaderView(header, null, false);

		momentAdapter = new NewRefreshTimelineAdapter(this, this, getLayoutInflater(), moments,
				AvatarLoader.getInstance(this), new HttpImageGetter(this), ThumbnailLoader.getInstance(this),
				getApplication());
		momentAdapter.setParams(getIntent().getStringExtra("typeid"), getIntent().getStringExtra("circleId"),
				getIntent().getStringExtra("circleName"), null, getIntent().getBooleanExtra("showTarget", false));
		commentAdapter = new MomentDetailAdapter(this, comments, AvatarLoader.getInstance(this));
		commentAdapter.setOnClickListener(this);
		listView.setAdapter(commentAdapter);

		commentEdit = (EditText) findViewById(R.id.topic_detail_comment_edit);
		findViewById(R.id.topic_detail_comment_bar).setVisibility(
				getIntent().getBooleanExtra("canComment", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.topic_detail_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = commentEdit.getText().toString().trim();
				if (content.length() == 0) {
					ToastShow.show(TopicDetailActivity.this, "评论内容不能为空");
				} else {
					new CommentTask(content).execute();
				}
			}
		});
		approveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionTask(APPROVE, momentId).execute();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(delhomework ? "确定删除这条作业吗？" : "确定删除这条动态吗？", new ActionTask(DELETE, momentId));
			}
		});

		if (moment != null) {
			showMoment(moment);
		}
		new LoadDetailTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a reply written in the composer
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			new LoadDetailTask().execute();
		}
	}

	@Override
	public void onClick(MomentDetailCommentsItem comment) {
		String me = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid());
		boolean mine = comment.getActor() != null && me.equals(comment.getActor().getId());
		boolean myMoment = !moments.isEmpty() && moments.get(0).getActor() != null
				&& me.equals(moments.get(0).getActor().getId());
		if (mine || myMoment) {
			confirm("确定删除这条评论吗？", new ActionTask(DELETE_COMMENT, comment.getId()));
		}
	}

	private void confirm(String message, final ActionTask task) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						task.execute();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showMoment(TimelineResponseData moment) {
		moments.clear();
		moments.add(moment);
		momentLayout.removeAllViews();
		momentLayout.addView(momentAdapter.getView(0, null, momentLayout));
		String me = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid());
		boolean mine = moment.getActor() != null && me.equals(moment.getActor().getId());
		deleteButton.setVisibility(mine || delhomework ? View.VISIBLE : View.GONE);
		approveButton.setVisibility(!PropertiesConfig.isFamily() && "0".equals(moment.getStatus()) ? View.VISIBLE
				: View.GONE);
	}

	class LoadDetailTask extends AsyncTask<Void, Void, MomentDetail> {

		@Override
		protected MomentDetail doInBackground(Void... params) {
			try {
				return new Gson().fromJson(apiClient.getMomentDetail(momentId), MomentDetail.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MomentDetail result) {
			if (answered(result) && result.getData() != null) {
				showMoment(result.getData());
				comments.clear();
				if (result.getData().getComments() != null) {
					comments.addAll(result.getData().getComments());
				}
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	/** True when the server accepted the call; else says why on a toast. */
	private boolean answered(APIResponse result) {
		if (result == null || result.get_metadata() == null) {
			ToastShow.show(this, "访问服务器失败");
			return false;
		}
		if (!result.get_metadata().isSucessful()) {
			ToastShow.show(this, result.get_metadata().getMessage());
			return false;
		}
		return true;
	}

	class CommentTask extends AsyncTask<Void, Void, APIResponse> {

		private final String content;

		CommentTask(String content) {
			this.content = content;
		}

		@Override
		protected APIResponse doInBackground(Void... params) {
			String location = "" + EyeApplication.getInstance().mLatitude + ","
					+ EyeApplication.getInstance().mLongitude;
			try {
				return new Gson().fromJson(apiClient.replyMessageMoment(momentId, content, "", location, "text/plain"),
						APIResponse.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(APIResponse result) {
			if (answered(result)) {
				ToastViewUtil.toastView(TopicDetailActivity.this, result);
				commentEdit.setText("");
				setResult(RESULT_OK);
				new LoadDetailTask().execute();
			}
		}
	}

	/** Approves or deletes the moment, or deletes a comment. */
	class ActionTask extends AsyncTask<Void, Void, APIResponse> {

		private final int action;
		private final String id;

		ActionTask(int action, String id) {
			this.action = action;
			this.id = id;
		}

		@Override
		protected APIResponse doInBackground(Void... params) {
			String body;
			if (action == APPROVE) {
				body = apiClient.approvalMoment(id);
			} else if (action == DELETE_COMMENT) {
				body = apiClient.removeMomentComment(id);
			} else if (delhomework) {
				body = apiClient.removeHomeWork(id);
			} else {
				body = apiClient.removeMoment(id);
			}
			try {
				return new Gson().fromJson(body, APIResponse.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(APIResponse result) {
			if (answered(result)) {
				ToastShow.show(TopicDetailActivity.this, result.get_metadata().getMessage());
				setResult(RESULT_OK);
				if (action == DELETE) {
					finish();
				} else {
					new LoadDetailTask().execute();
				}
			}
		}
	}
}
