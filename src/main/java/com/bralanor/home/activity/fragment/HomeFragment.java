package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.costum.android.widget.AutoListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.app.AppUtil;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.CalendarActivity;
import com.bralanor.home.activity.CurriculumActiviy;
import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.HomeWorkActivity;
import com.bralanor.home.activity.MedicineEntrustedActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.NoticesActivity;
import com.bralanor.home.activity.STGVWithPTRActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.BackgroundLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.recipe.RecipeMenuActivity;
import com.bralanor.ui.adapters.HomeAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.cylavo.dto.v2.HomeResponse;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.dto.v2.PointstaskResponse;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.NewMessageResponseEntity;
import com.cylavo.network.HttpRequest;
import com.cylavo.network.V3Api;
import com.cylavo.network.sync.log.LogUtil;
import com.cylavo.views.LoadingImageView;

import cylavo.adkcore.SystemConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class HomeFragment extends RoboSherlockFragment {

    protected AutoListView listView;

    protected TextView loadingText;
    protected TextView retryConnectButtonId;
    protected LoadingImageView loadingImageView;


    protected boolean listShown;

    protected ProgressBar progressBar;
    protected TextView emptyView;
    protected RelativeLayout retryLayout;
    protected RelativeLayout emptyDataView;
    protected FrameLayout clockLayout;

    protected EyeApplication app;

    private HomeAdapter adapter;
    private AQuery aq;

    private List<HomeResponseData> elements;

    public String orgId;

    private Activity mActivity;

    static final int SHOW_LOCATION = 98;


    @Inject
    protected AvatarLoader avatarLoader;
    @Inject
    protected HttpImageGetter imageGetter;
    @Inject
    protected ThumbnailLoader thumbnailLoader;

    @Inject
    protected BackgroundLoader backgroundLoader;

    @Inject
    private ApiWebServiceClientImpl webServiceClient;

    private boolean showHeaderMessage = false;

    public boolean isShowHeaderMessage() {
        return showHeaderMessage;
    }

    public void setShowHeaderMessage(boolean showHeaderMessage) {
        this.showHeaderMessage = showHeaderMessage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        elements = new ArrayList<HomeResponseData>();
        if (isShowHeaderMessage()) {
            viewTop = (LinearLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_header_new_message, null);
            initTopView();
        }
        setupListView();

    }

    public void initViews() {
        SystemConfigManager.init(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        listView = (AutoListView) getView().findViewById(android.R.id.list);
        listView.setLoadEnable(false);
        loadingText = (TextView) getView().findViewById(R.id.webview_loading_text);
        loadingImageView = (LoadingImageView) getView().findViewById(R.id.loading_imageView);
        retryLayout = (RelativeLayout) getView().findViewById(R.id.viewpager_retry_layout);
        emptyDataView = (RelativeLayout) getView().findViewById(R.id.empty_data_view);
        retryConnectButtonId = (TextView) getView().findViewById(R.id.retry_connect_button_id);

    }

    private LinearLayout viewTop;
    LinearLayout newMessageLinearLayout = null;
    LinearLayout communicate = null;
    private TextView txtNewsMessageCount;
    private TextView textTaskCount;

    private TextView txtNewsMessageContents;
    private String lastID = "";
    private boolean hasMore = true;

    public void initTopView() {

        if (viewTop != null) {
            newMessageLinearLayout = (LinearLayout) viewTop.findViewById(R.id.news_message);
            txtNewsMessageCount = (TextView) newMessageLinearLayout.findViewById(R.id.news_message_count);
            txtNewsMessageContents = (TextView) newMessageLinearLayout.findViewById(R.id.news_message_contents);
            textTaskCount = (TextView) viewTop.findViewById(R.id.communicate_count);
            new LoadNewMessageTask().execute();
            communicate = (LinearLayout) viewTop.findViewById(R.id.communicate);
            SharedPreferences partentpreferences = getActivity().getSharedPreferences("pointstask", Context.MODE_PRIVATE);
            boolean iscompleted = partentpreferences.getBoolean("iscompleted", true);
            int count = partentpreferences.getInt("count", 0);
            if (!iscompleted && count > 0) {
                viewTop.setVisibility(View.VISIBLE);
                textTaskCount.setText("" + count);
            }
            new PointTaskAsyncTask().execute();
        }
        if (newMessageLinearLayout != null) {
            newMessageLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, NewContainerActivity.class);
                    intent.putExtra("key", "");
                    intent.putExtra("title", "消息");
                    intent.putExtra("type", "message");
                    startActivity(intent);
                }
            });
        }
        if (communicate != null) {
            communicate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", "https://m.school-app.example/app/pointsdailytask?token={token}");
                    intent.putExtra("title", "任务");
                    intent.putExtra("permission", "0");
                    startActivity(intent);
                    new PostPointTaskAsyncTask().execute();
                }
            });
        }
        listView.addHeaderView(viewTop);
    }

    class PointTaskAsyncTask extends AsyncTask<Void, Void, PointstaskResponse> {

        private PointTaskAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
                cancel(true);
                onPostExecute(null);
            }
        }

        @Override
        protected PointstaskResponse doInBackground(Void... voids) {

            if (isCancelled()) {
                return null;
            }
            PointstaskResponse pointtaskResponse = null;
            try {
                String pointtasbody = V3Api.getPointTask(
                        EyeApplication.getInstance().getAccessToken());
                pointtaskResponse = new Gson().fromJson(pointtasbody, new TypeToken<PointstaskResponse>() {
                }.getType());
            } catch (Exception e) {

            }
            return pointtaskResponse;
        }

        @Override
        protected void onPostExecute(PointstaskResponse pointtaskResponse) {
            if (getActivity() != null)
                try {

                    if (isShowHeaderMessage()
                            && pointtaskResponse != null
                            && pointtaskResponse.getData() != null) {
                        int total = pointtaskResponse.getData().getTotal();
                        int passed = pointtaskResponse.getData().getPassed();
                        if (isShowHeaderMessage() && pointtaskResponse != null && pointtaskResponse.getData() != null
                                && !pointtaskResponse.getData().getIsRead()) {
                            viewTop.setVisibility(View.VISIBLE);
                            textTaskCount.setText("" + (total - passed));
                            SharedPreferences  sharedPreferences = getActivity().getSharedPreferences("pointstask", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("iscompleted", false).putInt("count", (total - passed)).commit();
                        }
                        super.onPostExecute(pointtaskResponse);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }

        @Override
        protected void onCancelled() {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    }


    class PostPointTaskAsyncTask extends AsyncTask<Void, Void, CommentResponse> {

        private PostPointTaskAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
                cancel(true);
                onPostExecute(null);
            }
        }

        @Override
        protected CommentResponse doInBackground(Void... voids) {

            if (isCancelled()) {
                return null;
            }
            CommentResponse commentResponse = null;
            try {
                String commentbody = V3Api.postPointTask(
                        EyeApplication.getInstance().getAccessToken());
                commentResponse = new Gson().fromJson(commentbody, new TypeToken<CommentResponse>() {
                }.getType());
            } catch (Exception e) {

            }
            return commentResponse;
        }

        @Override
        protected void onPostExecute(CommentResponse pointtaskResponse) {

            if (getActivity() != null)
                if (pointtaskResponse != null)
                    if ("ok".equals(pointtaskResponse.getData())) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pointstask", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("iscompleted", true).commit();
                    }
        }

        @Override
        protected void onCancelled() {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    class LoadNewMessageTask extends AsyncTask<Void, Void, NewMessageResponseEntity> {

        private LoadNewMessageTask() {
        }

        @Override
        protected void onPreExecute() {
            if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
                cancel(true);
                onPostExecute(null);
            }
        }

        @Override
        protected NewMessageResponseEntity doInBackground(Void... voids) {

            if (isCancelled()) {
                return null;
            }
            NewMessageResponseEntity newMessage = null;
            try {
                String messagetime2 = V3Api.getNewMessages(
                        EyeApplication.getInstance().getAccessToken());
                newMessage = new Gson().fromJson(messagetime2, new TypeToken<NewMessageResponseEntity>() {
                }.getType());
            } catch (Exception e) {

            }
            return newMessage;
        }

        @Override
        protected void onPostExecute(NewMessageResponseEntity newMessage) {
            if (newMessage != null)
                if (newMessage.getData() != null) {
                    int total = newMessage.get_total();
                    if (isShowHeaderMessage()) {
                        viewTop.setVisibility(View.VISIBLE);
                        txtNewsMessageContents.setText("消息");
                        txtNewsMessageCount.setText("" + total);
                        txtNewsMessageCount.setVisibility(TextUtils.isEmpty(txtNewsMessageCount.getText()) || "0".equals(txtNewsMessageCount.getText()) ? View.GONE : View.VISIBLE);
                    }
                    super.onPostExecute(newMessage);
                }
        }

        @Override
        protected void onCancelled() {
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }

    }


    public void setupListView() {
        adapter = new HomeAdapter(getActivity().getApplicationContext(), getActivity(),
                getActivity().getLayoutInflater(), elements, avatarLoader, imageGetter, thumbnailLoader, aq);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadNewMessageTask().execute();
                new PointTaskAsyncTask().execute();
                new PullToRefreshDataTask(mActivity).execute();
            }
        });
        progressBar = (ProgressBar) getView().findViewById(R.id.pb_loading);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        showLoadingData();
        new PullToRefreshDataTask(mActivity).execute();
    }

    public void pullToRefreshDataTask(boolean use) {
        if (elements != null) {
            if (use) {
                elements.clear();
                adapter.notifyDataSetChanged();
            }
            new PullToRefreshDataTask(mActivity).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();
        aq = new AQuery(mActivity);
        app = (EyeApplication) getActivity().getApplication();
        View view = inflater.inflate(R.layout.feed_conversation, null);
        return view;
    }

    private void showLoadingData() {
        ViewUtils.setGone(listView, true);
        ViewUtils.setGone(retryLayout, true);
        ViewUtils.setGone(emptyDataView, false);
        if (loadingText != null) {
            loadingText.setText(mActivity.getResources().getString(R.string.sns_loading));
        }
    }

    private void showData() {
        ViewUtils.setGone(listView, false);
        ViewUtils.setGone(retryLayout, true);
        ViewUtils.setGone(emptyDataView, true);
        if (loadingText != null) {
            loadingText.setText(mActivity.getResources().getString(R.string.sns_loading));
        }
    }

    private void showNoData() {
        ViewUtils.setGone(listView, false);
        ViewUtils.setGone(retryLayout, true);
        ViewUtils.setGone(emptyDataView, true);
        if (loadingText != null) {
            loadingText.setText(mActivity.getResources().getString(R.string.no_news));
        }

        if (loadingImageView != null) {
            loadingImageView.startAnimation();
            loadingImageView.setBackgroundResource(R.drawable.myapp_non_download_img);
        }
    }


    private void showNoNetwork() {
        ViewUtils.setGone(listView, false);
        ViewUtils.setGone(retryLayout, true);
        ViewUtils.setGone(emptyDataView, false);
        if (loadingText != null) {
            loadingText.setText(mActivity.getResources().getString(R.string.no_news));
        }

        if (loadingImageView != null) {
            loadingImageView.startAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCommunicateCount();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeFragment.this.onListItemClick((ListView) parent, view, position, id);
        }
    };

    protected void updateCommunicateCount() {
        if (elements != null && elements.size() > 0) {
            int conversationsCount = loadConversationsWithRecentCount();
            for (HomeResponseData homeResponseData : elements) {
                if (homeResponseData.getId().equals("im")) {
                    homeResponseData.setNewMsgCount(conversationsCount + "");
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateCommunicateCount();
        }
    };

    private int loadConversationsWithRecentCount() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        new ArrayList<>();
        int unReadNum = 0;

        for (EMConversation conversation : conversations.values()) {
            unReadNum = conversation.getUnreadMsgCount() + unReadNum;
        }

        return unReadNum;
    }

    @Override
    public void onDestroyView() {
        listShown = false;
        emptyView = null;
        progressBar = null;
        listView = null;
        clockLayout = null;
        if (newMessageBroadcastReceiver != null) {
            getActivity().unregisterReceiver(newMessageBroadcastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
            intentFilter.setPriority(1000);
            getActivity().registerReceiver(newMessageBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void configureList(final Activity activity, final ListView list) {
        adapter = new HomeAdapter(getActivity().getApplicationContext(), activity, activity.getLayoutInflater(), elements,
                avatarLoader, imageGetter, thumbnailLoader, aq);
        list.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
    }

    protected boolean isUsable() {
        return getActivity() != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isUsable()) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.m_refresh:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {

        HomeResponseData list = (HomeResponseData) l.getItemAtPosition(position);
        if (list != null) {
            if (list.getTarget().equals("app")) {
                AppUtil.toApp(getActivity(), list.getParameters());
            } else if (list.getId().equals("kb")) {
                Intent intent = new Intent(v.getContext(), ChildMainActivity.class);
                intent.putExtra("permission", "1");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("url", list.getId());
                intent.putExtra("id", list.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getId().equals("im")) {
                ChatBaseActivity.startActivity(getActivity(), "沟通", "联系人", "chat_history");

            } else if (list.getId().equals("babyNewsPaper")) {

                Intent intent = new Intent(v.getContext(), ChildMainActivity.class);
                intent.putExtra("permission", "1");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("modle", "fragmentparentchildtabloid");
                intent.putExtra("url", list.getId());
                intent.putExtra("id", list.getId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getId().equals("vaccine")) {
                Intent intent = new Intent(v.getContext(), NewContainerActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("type", "fragmentvaccinelist");
                startActivity(intent);
            } else if (list.getId().equals("opusWall")) {
                Intent intent = new Intent(v.getContext(), NewContainerActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("type", "fragmentwall");
                startActivity(intent);
            } else if (list.getTarget().startsWith("web")) {
                if (list.getParameters() != null && list.getParameters().length() > 0) {
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    intent.putExtra("weburl", list.getParameters());
                    intent.putExtra("title", list.getDisplayName());
                    intent.putExtra("permission", list.getPermission());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                }
            } else if (list.getId().equals("homework")) {
                Intent intent = new Intent(v.getContext(), HomeWorkActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("parameters", list.getParameters());
                intent.putExtra("type", "homework");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getId().equals("notice")) {

                Intent intent = new Intent(v.getContext(), DTimeLineActivity.class);
                intent.putExtra("url", list.getParameters());
                intent.putExtra("id", list.getId());
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("circleId", list.getCircleId());
                intent.putExtra("circleName", list.getCircleName());
                intent.putExtra("showTarget", list.isShowTarget());
                if (list.getParameters().contains("object=")) {
                    int pos = list.getParameters().indexOf("object=");
                    String objectName = list.getParameters().substring(pos).replace("object=", "");
                    intent.putExtra("objectType", objectName);
                }
                intent.putExtra("type", "notice");
                intent.putExtra("permission", list.getPermission());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getTarget().startsWith("timeline")) {
                if (list.getParameters() != null && list.getParameters().length() > 0) {
                    Intent intent = new Intent(v.getContext(), DTimeLineActivity.class);
                    String parmas = list.getParameters();
                    if (parmas != null && parmas.startsWith("api")) {
                        parmas = parmas.substring(3);
                    }
                    intent.putExtra("url", parmas);
                    intent.putExtra("id", list.getId());
                    intent.putExtra("title", list.getDisplayName());
                    intent.putExtra("circleId", list.getCircleId());
                    intent.putExtra("circleName", list.getCircleName());
                    intent.putExtra("showTarget", list.isShowTarget());
                    if (list.getParameters().contains("object=")) {
                        int pos = list.getParameters().indexOf("object=");
                        String objectName = list.getParameters().substring(pos).replace("object=", "");
                        intent.putExtra("objectType", objectName);
                    }
                    intent.putExtra("permission", list.getPermission());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
                }
            } else if (list.getTarget().startsWith("album")) {
                Intent intent = new Intent(v.getContext(), STGVWithPTRActivity.class);
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("url", list.getParameters());
                intent.putExtra("permission", list.getPermission());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getTarget().startsWith("classroom")) {

                Intent intent = new Intent(mActivity, NewContainerActivity.class);
                intent.putExtra("key", String.valueOf(EyeApplication.getInstance().getClassesId()));
                intent.putExtra("type", "classdetail");
                intent.putExtra("title", EyeApplication.getInstance().mAccessTokenManager.getClassName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getTarget().startsWith("recipe")) {
                Intent intent = new Intent(v.getContext(), RecipeMenuActivity.class);
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("classId", list.getParameters().replace("id=", ""));
                intent.putExtra("permission", list.getPermission());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            } else if (list.getTarget().startsWith("safety")) {
                startActivity(new Intent(v.getContext(), CalendarActivity.class));
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            }
            else if (list.getTarget().startsWith("entrust"))
            {
                startActivity(new Intent(v.getContext(), MedicineEntrustedActivity.class));
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
            }
            else if (list.getTarget().startsWith("homebook")) {
                Intent intent = new Intent(v.getContext(), NewContainerActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("type", "homebook");
                startActivity(intent);
            } else if (list.getTarget().startsWith("homework")) {
                Intent intent = new Intent(v.getContext(), HomeWorkActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("type", "homework");
                startActivity(intent);
            } else if (list.getTarget().startsWith("timetable")) {
                Intent intent = new Intent(v.getContext(), CurriculumActiviy.class);
                intent.putExtra("modle", "curriculum_main");
                intent.putExtra("title", "每周课表");
                startActivity(intent);
            } else if (list.getTarget().startsWith("notices")) {
                Intent intent = new Intent(v.getContext(), NoticesActivity.class);
                intent.putExtra("title", list.getDisplayName());
                intent.putExtra("objecttype", list.getParameters());
                startActivity(intent);
            }

        }
    }

    protected abstract void setupBackground(LinearLayout viewById);

    protected abstract String getTimeLineUrl();

    protected abstract String getlLableId();

    class PullToRefreshDataTask extends AsyncTask<Void, Void, List<HomeResponseData>> {

        Context context;

        public PullToRefreshDataTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
                cancel(true);
                onPostExecute(app.getConversationReader().getTab(orgId, getlLableId()));
            }
            lastID = "";
        }

        @Override
        protected List<HomeResponseData> doInBackground(final Void... params) {
            List<HomeResponseData> list = null;
            if (isCancelled()) {
                return app.getConversationReader().getTab(orgId, getlLableId());
            }
            String url = "";
            String body = "";
            try {
                String beforeUrl = getTimeLineUrl();
                if (lastID != null && lastID.length() > 0) {
                    url = new StringBuilder(beforeUrl).toString();
                } else {
                    if (lastID == "") {
                        lastID = "0";
                    }
                    url = new StringBuilder(beforeUrl).toString();
                }
                body = HttpRequest.get(url)
                        .header("access_token", EyeApplication.getInstance().getAccessToken())
                        .body();
                HomeResponse response = new Gson().fromJson(body, new TypeToken<HomeResponse>() {
                }.getType());

                if (response != null) {
                    if (response.getData() != null && response.getData().size() > 0) {
                        try {
                            app.getConversationWriter().saveConversation(
                                    getlLableId(), orgId, response.getData());
                        } catch (Exception ex) {
                            LogUtil.LogE("PullToRefreshDataTask", url, (ex == null) ? "e is null" : ex.getMessage());
                        }
                    }

                    list = response.getData();
                    if ("baby".equals(orgId)) {
                        if (body.contains("\"id\":\"SmartWatch\"")) {
                            if (list.size() > 0) {
                                list.remove(0);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                LogUtil.upLoadLogE(getActivity(), "body=" + body + ",e.getMessage()=" + e.getMessage(), e.getStackTrace(),
                        e.getClass().getSimpleName(), "HomeFragment", "HomeFragment.PullToRefreshDataTask");
            } finally {
                // fall back to the cached tab when nothing was loaded
                if (list == null) {
                    list = app.getConversationReader().getTab(orgId, getlLableId());
                }

                hasMore = false;
            }
            return list;

        }

        @Override
        protected void onPostExecute(List<HomeResponseData> list) {

            if (list == null || list.size() == 0) {
                if (elements == null || elements.size() == 0) {
                    showNoData();
                } else {
                    showData();
                }
                adapter.notifyDataSetChanged();
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                return;
            }
            if (listView != null) {
                if (list != null && !list.isEmpty()) {
                    elements.clear();
                    for (HomeResponseData feedBean : list) {
                        if (feedBean.getId().equals("im")) {
                            int conversationsCount = loadConversationsWithRecentCount();
                            feedBean.setNewMsgCount(conversationsCount + "");
                        }
                        elements.add(feedBean);
                    }
                }

                if (!elements.isEmpty()) {
                    showData();
                    adapter.notifyDataSetChanged();
                } else {
                    showNoData();
                }
                if (listView != null)
                    listView.onRefreshComplete();

                if (elements.size() <= 0) {
                    hide(listView).show(emptyView);
                }
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        protected void onCancelled() {
            if (listView != null) {
                listView.onRefreshComplete();
            }
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }

    protected void saveCatch(String key, List<HomeResponseData> elements) {
        String jsons = new Gson().toJson(elements);

        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String destDirPath = sdcardPath + "/" + "media/kinder_cache";
            File dir = new File(destDirPath);// 如果该目录不存在，那么就创建
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File sdcardTempFile = new File(dir, "tab_cache.json");
            if (sdcardTempFile.exists()) {
                sdcardTempFile.delete();
            }
            FileOutputStream localFileOutputStream = null;
            try {
                localFileOutputStream = new FileOutputStream(sdcardTempFile);
                localFileOutputStream.write(jsons.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (localFileOutputStream != null) {
                    try {
                        localFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Set empty text
     *
     * @param message
     */
    protected HomeFragment setEmptyText(final String message) {
        if (emptyView != null)
            emptyView.setText(message);
        return this;
    }


    private HomeFragment fadeIn(final View view, final boolean animate) {
        if (view != null) {
            if (animate)
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            else
                view.clearAnimation();
        }
        return this;
    }

    /**
     * Show the given view
     *
     * @return this fragment
     */
    private HomeFragment show(final View view) {
        ViewUtils.setGone(view, false);
        return this;
    }

    /**
     * Hide the given view
     *
     * @return this fragment
     */
    private HomeFragment hide(final View view) {
        ViewUtils.setGone(view, true);
        return this;
    }


}
