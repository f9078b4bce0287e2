/*
 * Shows one home-book feedback record and lets the user edit, save, publish or quickly answer it.
 * The integer passed as "stata" picks the mode: mode 1 fills the course grid through a course
 * loader, and every other value fetches an existing record through LoadDataTask. Comments, single
 * course ratings and the date range are edited in NewContainerActivity screens started for result
 * with codes 104, 105 and 108, and onActivityResult writes the results back into fields. The
 * options menu leads through postHomeBook and a bottom popup to FeedBackTask, while the
 * quick-reply buttons post fixed text through HomeCommitTask. The course list and progressDialog
 * fields are shared by all of these paths.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.PupButtomDialog;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.CourseAdapter;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.Course;
import com.cylavo.dto.v3.CourseResponseEntity;
import com.cylavo.dto.v3.FeedBackHomeBook;
import com.cylavo.dto.v3.HomeBookFeedbackEntity;
import com.cylavo.dto.v3.HomeBookFeedbackResponseEntity;
import com.cylavo.loader.CoursesLoader;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.util.ToastViewUtil;
import com.squareup.timessquare.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;

/**
 * Its loader callbacks are used only in mode 1, where LoadCourses starts a CoursesLoader for the
 * class and date range.
 */
public class FragmentHomeBookFeedbackDetail extends RoboSherlockFragment implements LoaderManager.LoaderCallbacks<CourseResponseEntity> {
    /**
     * Sent only to CoursesLoader, so it matters only in mode 1.
     */
    private String classId;
    private GridView gridView;
    private CourseAdapter adapter;
    TextView parent_comments;
    TextView teacher_comments;
    Button submit_comments;
    private RelativeLayout bookLiner;
    /**
     * Date range passed to the course loader and to the range screen; a 108 result replaces both
     * values.
     */
    private String start;
    private String end;
    private String title;
    /**
     * Latest text returned by the comment screen (result 104); FeedBackTask sends it as the
     * record's comment.
     */
    private String comment;
    /**
     * Backs the grid adapter and is only changed in place (clear, addAll, per-item updates), so
     * notifyDataSetChanged is enough to redraw it; it is also the course list posted by
     * FeedBackTask.
     */
    private List<Course> course;
    private String bookid;
    private String id;
    /**
     * Student ids from the "ids" argument, forwarded unchanged in the FeedBackTask body.
     */
    private List<String> students;
    /**
     * One dialog reference shared by every async operation; each start overwrites it and each
     * completion dismisses whatever it holds.
     */
    Dialog progressDialog;
    private boolean isuptime;
    /**
     * Mode selector read from arguments; it stays 0 when there are no arguments, and initData then
     * takes its final else branch like mode 4.
     */
    private int stata;
    public static final int HOMEBOOK_STATA_COMMIT = 1;
    public static final int HOMEBOOK_STATA_UPDATA = 2;
    public static final int HOMEBOOK_STATA_VIEW = 3;
    public static final int HOMEBOOK_STATA_HOME = 4;
    /**
     * Stays null until LoadDataTask succeeds, which never happens in mode 1; the reply handlers
     * check it before using its id.
     */
    private HomeBookFeedbackEntity mHomeBookFeedbackEntity;
    TextView homebookName;
    TextView homebookIcon;
    LinearLayout homeCommit;
    LinearLayout homeCommet;
    LinearLayout homeThank;
    LinearLayout homeKown;
    RelativeLayout homeLiner;
    MenuItem actionItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null or default, and the publish menu is not
        // enabled.
        if (getArguments() != null) {
            students = getArguments().getStringArrayList("ids");
            classId = getArguments().getString("classid");
            bookid = getArguments().getString("bookid");
            id = getArguments().getString("id");
            stata = getArguments().getInt("stata");
            start = getArguments().getString("start");
            end = getArguments().getString("end");
            isuptime = getArguments().getBoolean("is_up_time",false);
            title = getArguments().getString("title");
        }
        // The publish menu only exists in the two editable modes, 1 and 2.
        setHasOptionsMenu(stata == HOMEBOOK_STATA_COMMIT || stata == HOMEBOOK_STATA_UPDATA);
    }

    /**
     * Views are looked up here because onCreateView has inflated the layout by now; initData runs
     * last because it reads these views and the adapter set up before it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        teacher_comments = (TextView) getView().findViewById(R.id.teacher_comments);
        parent_comments = (TextView) getView().findViewById(R.id.parent_comments);
        homebookName = (TextView) getView().findViewById(R.id.homebook_name);
        homebookIcon = (TextView) getView().findViewById(R.id.homebook_icon);
        bookLiner = (RelativeLayout) getView().findViewById(R.id.homebook_liner);
        gridView = (GridView) getView().findViewById(R.id.gridView);
        homeLiner = (RelativeLayout) getView().findViewById(R.id.homebook_liner);
        homeCommit = (LinearLayout) getView().findViewById(R.id.homebook_reply_liner);
        homeCommet = (LinearLayout) getView().findViewById(R.id.homebook_reply_commet);
        homeThank = (LinearLayout) getView().findViewById(R.id.homebook_reply_thank);
        homeKown = (LinearLayout) getView().findViewById(R.id.homebook_reply_kown);
        homeCommet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen needs the record id, so it cannot open before a record has
                // loaded.
                if(mHomeBookFeedbackEntity==null){
                    ToastShow.show(getActivity(),"您当前没有选择孩子");
                }else{
                    Intent intent = new Intent(getActivity(),NewContainerActivity.class);
                    intent.putExtra("title","家长反馈");
                    // Prefill choice: mode 4 uses the stored parent feedback, mode 2 the stored
                    // teacher comment, and any other mode the last text returned here; null
                    // becomes "".
                    String the_comment = comment;
                    if(stata == HOMEBOOK_STATA_HOME&&mHomeBookFeedbackEntity!=null){
                        the_comment=mHomeBookFeedbackEntity.getFeedback();
                    }else if(stata == HOMEBOOK_STATA_UPDATA&&mHomeBookFeedbackEntity!=null){
                        the_comment=mHomeBookFeedbackEntity.getComment();
                    }
                    intent.putExtra("comment",the_comment ==null?"":the_comment);
                    intent.putExtra("type", "contactcommentsubmit");
                    intent.putExtra("stata", stata);
                    intent.putExtra("id", String.valueOf(mHomeBookFeedbackEntity.getId()));
                    // Started from the fragment so the 104 result arrives in this fragment's
                    // onActivityResult.
                    FragmentHomeBookFeedbackDetail.this.startActivityForResult(intent, 104);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
                            R.anim.nux_slide_out_right);
                }

            }
        });
        homeThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both quick-reply buttons post fixed text; if no record has loaded,
                // HomeCommitTask returns null and the failure toast is shown.
                progressDialog = DialogUtil.show(getActivity(), "正在提交", "请稍候");
                new HomeCommitTask("谢谢！").execute();
            }
        });
        homeKown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = DialogUtil.show(getActivity(), "正在提交", "请稍候");
                new HomeCommitTask("知道了！").execute();
            }
        });
        // Created before the adapter and never replaced, so the adapter and the click handler
        // below always see the same list; the third adapter argument is true only in modes 1 and
        // 2.
        course = new ArrayList<Course>();
        adapter = new CourseAdapter(getActivity(), course, (stata == HOMEBOOK_STATA_COMMIT || stata == HOMEBOOK_STATA_UPDATA));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to an index of course because the adapter is
                // built on this list.
                Course reportCourse = course.get(position);
                checkStudyDetail(reportCourse);
            }
        });
        submit_comments = (Button) getView().findViewById(R.id.submit_comments);
        submit_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NewContainerActivity.class);

                intent.putExtra("title","评语");
                String the_comment = comment;
                // Same prefill rule as the reply button, but this screen gets no record id, so it
                // also works in mode 1 where no record exists.
                if(stata == HOMEBOOK_STATA_HOME&&mHomeBookFeedbackEntity!=null){
                    the_comment=mHomeBookFeedbackEntity.getFeedback();
                }else if(stata == HOMEBOOK_STATA_UPDATA&&mHomeBookFeedbackEntity!=null){
                    the_comment=mHomeBookFeedbackEntity.getComment();
                }
                intent.putExtra("comment",the_comment ==null?"":the_comment);
                intent.putExtra("type", "contactcommentsubmit");
                intent.putExtra("stata",stata);
                FragmentHomeBookFeedbackDetail.this.startActivityForResult(intent, 104);
                getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
                        R.anim.nux_slide_out_right);
            }
        });
        initData();
    }

    private void initData() {
        // An empty or null title leaves only the fixed suffix.
        homebookName.setText((TextUtils.isEmpty(title)?"":title)+ "的家园联系册");
        homebookIcon.setVisibility(isuptime?View.VISIBLE: View.INVISIBLE);
        // The range screen is reachable only when "is_up_time" was true; its 108 result changes
        // start and end but does not reload anything.
        if(isuptime){
            bookLiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),NewContainerActivity.class);
                    intent.putExtra("start",start);
                    intent.putExtra("end", end);
                    intent.putExtra("bookid", bookid);
                    intent.putExtra("title", title);
                    intent.putExtra("type", "newhomebook");
                    FragmentHomeBookFeedbackDetail.this.startActivityForResult(intent, 108);
                    getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
                            R.anim.nux_slide_out_right);
                }
            });
        }

        // Modes 1 and 2 hide the quick-reply bar; mode 3 also hides the comment button; mode 4 and
        // any unknown value show the quick-reply bar. Only mode 1 uses the loader, and the rest
        // fetch a saved record.
        if (stata == HOMEBOOK_STATA_COMMIT) {
            homeCommit.setVisibility(View.GONE);
            LoadCourses();
        } else if (stata == HOMEBOOK_STATA_UPDATA) {
            homeCommit.setVisibility(View.GONE);
            loadData();
        } else if (stata == HOMEBOOK_STATA_VIEW) {
            homeCommit.setVisibility(View.GONE);
            submit_comments.setVisibility(View.GONE);
            loadData();
        }else {
            homeCommit.setVisibility(View.VISIBLE);
            submit_comments.setVisibility(View.GONE);
            loadData();
        }
    }

    /**
     * Copies rate and spans from c into the first list entry with the same name, then stops; a c
     * whose name matches nothing changes nothing. c's name must be non-null because equals is
     * called on it.
     */
    private boolean replaceCourse(List<Course> allcourse, Course c) {
        for (Course cc : allcourse) {
            if (c.getName().equals(cc.getName())) {
                cc.setRate(c.getRate());
                cc.setSpans(c.getSpans());
                break;
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feedback, menu);
        // The title set here replaces whatever the menu resource defines.
        actionItem = menu.findItem(R.id.action_feedback);
        actionItem.setTitle("发布");
        actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                // The menu is only created in these modes, so this check repeats the rule from
                // onCreate.
                if (stata == HOMEBOOK_STATA_COMMIT || stata == HOMEBOOK_STATA_UPDATA) {
                    postHomeBook();
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed screens are ignored and leave all state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 104:
                    // The build role from PropertiesConfig.isFamily decides the target: a family
                    // build stores the text as feedback and shows it in parent_comments, any other
                    // build stores it as the comment and shows it in teacher_comments.
                    comment = data.getStringExtra("comment");
                    if(mHomeBookFeedbackEntity!=null){
                        if(PropertiesConfig.isFamily()){
                            mHomeBookFeedbackEntity.setFeedback(comment);
                        }else{
                            mHomeBookFeedbackEntity.setComment(comment);
                        }
                    }
                    if (PropertiesConfig.isFamily()) {
                        parent_comments.setText(comment==null?"":comment);
                    } else {
                        teacher_comments.setText(comment==null?"":comment);
                    }
                    break;
                case 105:
                    // The edited course comes back as a serialized extra and is merged by name
                    // into the existing entry, so the list keeps its own objects and order.
                    Course reportCourse = (Course) data.getSerializableExtra("course");
                    replaceCourse(course, reportCourse);
                    adapter.notifyDataSetChanged();
                    break;

                case 108:
                    // Stored for the next opening of the range screen and for any later loader
                    // creation; the current grid is not refreshed.
                    start = data.getStringExtra("start");
                    end = data.getStringExtra("end");

                    break;
            }
        }
    }

    /**
     * Validates before the save/publish popup. Mode 1 needs a non-empty comment. Mode 2 first
     * takes the comment from the loaded record, which a 104 result keeps in sync in non-family
     * builds, and then requires it non-empty. For example, with three courses and an empty record
     * comment the first test passes but the second blocks the post.
     */
    private void postHomeBook() {
        if (stata == HOMEBOOK_STATA_COMMIT) {
            if (TextUtils.isEmpty(comment)) {
                ToastShow.show(getActivity(), "评论不能为空");
                return;
            }
        } else if (stata == HOMEBOOK_STATA_UPDATA) {
            if (mHomeBookFeedbackEntity != null) {
                comment = mHomeBookFeedbackEntity.getComment();
            }
            if ((course == null || course.size() == 0) && (mHomeBookFeedbackEntity != null && TextUtils.isEmpty(mHomeBookFeedbackEntity.getComment()))) {
                ToastShow.show(getActivity(), "修改内容不能为空");
                return;
            } else if (TextUtils.isEmpty(comment)) {
                ToastShow.show(getActivity(), "评论不能为空");
                return;
            }
        }
        rightMenuClickShowDilog();
    }

    /**
     * Posts a FeedBackHomeBook built from students, courses and comment; isFeed true targets the
     * published endpoint and false the draft endpoint of the same home book.
     */
    class FeedBackTask extends AsyncTask<Void, Void, CommentResponse> {

        List<String> studentsFeedBack;
        String commentFeedBack;
        List<Course> feedBackCourseFeedBack;
        private boolean isFeed;

        /**
         * The lists are held by reference, so later changes to course before the task runs are
         * included in the body.
         */
        public FeedBackTask(List<String> students, List<Course> feedBackCourse, String comment,boolean is) {
            this.commentFeedBack = comment;
            this.feedBackCourseFeedBack = feedBackCourse;
            this.studentsFeedBack = students;
            this.isFeed = is;
        }

        @Override
        protected void onPostExecute(CommentResponse comment) {

            // When the fragment is detached nothing is done, including the dialog dismissal.
            if (getActivity() != null) {
                DialogUtil.dismiss(progressDialog);
                boolean isSuccess = comment != null
                        && comment.get_metadata().isSucessful();

                if (isSuccess) {
                    ToastViewUtil.toastView(getActivity(), comment);
                    // A successful save or publish closes the host activity with RESULT_OK so its
                    // caller can refresh.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastShow.show(getActivity(), "提交失败");
                }
            }
        }

        @Override
        protected CommentResponse doInBackground(Void... params) {
            CommentResponse bean = null;
            try {
                Gson gson = new Gson();
                String postBody = gson.toJson(new FeedBackHomeBook(
                        studentsFeedBack, feedBackCourseFeedBack,
                        commentFeedBack));

                // A null bookid makes String.replace throw; the exception is caught below and the
                // task returns null, which shows the failure toast.
                String pathPublish = "/homebooks/{id}/feedbacks/published".replace("{id}", bookid);
                String jsonString="";
                // Draft and publish differ only in the endpoint; the body and token are the same.
                if(!isFeed){
                    String path = "/homebooks/{id}/feedbacks/draft".replace("{id}", bookid);
                     jsonString = EntityUtils.toString(HttpUtils.postEntity(PropertiesConfig.getApiUrl() + path, postBody, PrefUtils.getAccessToken(getActivity())));
                }else{
                    jsonString = EntityUtils.toString(HttpUtils.postEntity(PropertiesConfig.getApiUrl() + pathPublish, postBody, PrefUtils.getAccessToken(getActivity())));

                }
                // Unparseable or failed responses end in the catch block and yield null.
                bean = gson.fromJson(jsonString,
                        new TypeToken<CommentResponse>() {
                        }.getType());
            } catch (Exception e) {
                Log.e("FragmentHomeBookFeedbackDetail", "feedback submit failed", e);
            }

            return bean;
        }
    }

    /**
     * Shows the progress dialog that LoadDataTask dismisses when it finishes.
     */
    private void loadData() {
        progressDialog = DialogUtil.show(getActivity());
        new LoadDataTask(bookid, id).execute();
    }

    /**
     * Fetches one saved record, stores it in mHomeBookFeedbackEntity, and fills the grid and both
     * comment views from it.
     */
    class LoadDataTask extends AsyncTask<Void, Void, HomeBookFeedbackResponseEntity> {
        String id;
        String bookid;

        public LoadDataTask(String bookid, String id) {
            this.id = id;
            this.bookid = bookid;
        }

        @Override
        protected void onPostExecute(HomeBookFeedbackResponseEntity data) {
            // Dismissed before the attachment check so the dialog does not stay up when the result
            // is thrown away.
            DialogUtil.dismiss(progressDialog);
            if ((getActivity() != null)) {
                // Success needs both the response and its data; a null from doInBackground covers
                // network, parse and metadata failures.
                if (data != null&&data.getData()!=null) {
                    ToastViewUtil.toastView(getActivity(), data);
                    mHomeBookFeedbackEntity = data.getData();
                    // Studies replace the grid contents, then saved courses are overlaid by name.
                    // For example, studies Math and Art with a saved Art of rate 4 leaves Math
                    // unchanged and gives Art rate 4 and Art's spans.
                    if(data.getData().getStudies()!=null){
                        course.clear();
                        course.addAll(data.getData().getStudies());
                        if (data.getData().getCourses() != null && data.getData().getCourses().size() > 0) {
                            for (Course t : data.getData().getCourses()) {
                                replaceCourse(course, t);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Both comment views are filled whatever the role, so a viewer sees teacher
                    // and parent text together.
                    teacher_comments.setText(data.getData().getComment()==null?"":data.getData().getComment());
                    parent_comments.setText(data.getData().getFeedback()==null?"":data.getData().getFeedback());
                } else {
                    ToastShow.show(getActivity(), "加载失败");
                }
            }
        }

        @Override
        protected HomeBookFeedbackResponseEntity doInBackground(Void... params) {
            try {
                if (getActivity() == null){
                    return null;
                }
                // Mode 4 swaps in the student path, filled with the book id and the current kid id
                // from EyeApplication; other modes use the feedback id, and a null id leaves the
                // placeholder in the path.
                String path = "/feedbacks/{id}";
                String pathEye = "/homebooks/{bookid}/students/{id}";
                if(id!=null){
                    path = path.replace("{id}", id);
                }
                if (stata == HOMEBOOK_STATA_HOME){
                    pathEye=pathEye.replace("{bookid}", bookid).replace("{id}", EyeApplication.getInstance().getKidId());
                    path= pathEye;
                }
                Gson gson = new Gson();
                String jsonString = CylaVoRestClient.get(path, PrefUtils.getAccessToken(getActivity()));
                HomeBookFeedbackResponseEntity homeBook = gson.fromJson(jsonString, new TypeToken<HomeBookFeedbackResponseEntity>() {
                }.getType());
                // A parsed response whose metadata reports failure is treated the same as no
                // response.
                if (homeBook != null && homeBook.get_metadata().isSucessful()) {
                    return homeBook;
                }
            } catch (Exception e) {
                Log.e("FragmentHomeBookFeedbackDetail", "feedback detail load failed", e);
            }
            return null;
        }
    }

    /**
     * Posts one fixed quick reply as the parent feedback of the loaded record.
     */
    class HomeCommitTask extends AsyncTask<Void, Void, CommentResponse> {
        String commentFeedBack;

        public HomeCommitTask(String comment) {
            this.commentFeedBack = comment;
        }

        @Override
        protected void onPostExecute(CommentResponse comment) {

            if (getActivity() != null) {
                DialogUtil.dismiss(progressDialog);
                boolean isSuccess = comment != null
                        && comment.get_metadata().isSucessful();

                if (isSuccess) {
                    ToastViewUtil.toastView(getActivity(), comment);
                    ToastShow.show(getActivity(), "提交成功");
                    // On success the local record and the parent view are updated in place, with
                    // no reload from the server.
                    if(mHomeBookFeedbackEntity!=null){
                        mHomeBookFeedbackEntity.setFeedback(commentFeedBack);
                    }
                    parent_comments.setText(commentFeedBack==null?"":commentFeedBack);
                } else {
                    ToastShow.show(getActivity(), "提交失败");
                }
            }
        }

        @Override
        protected CommentResponse doInBackground(Void... params) {
            CommentResponse bean = null;
            // No record means no id to post to, so the request is skipped and the failure toast
            // follows.
            if (mHomeBookFeedbackEntity == null){
                return null;
            }
            try {
                Gson gson = new Gson();
                // Uses the id of the record loaded by LoadDataTask, not the "id" argument.
                String path = "/feedbacks/{id}/comments".replace("{id}", String.valueOf(mHomeBookFeedbackEntity.getId()));
                JsonObject data= new JsonObject();
                data.addProperty("feedback", commentFeedBack);
                String jsonString = EntityUtils.toString(HttpUtils.postEntity(PropertiesConfig.getApiUrl() + path, data.toString(), PrefUtils.getAccessToken(getActivity())));
                bean = gson.fromJson(jsonString,
                        new TypeToken<CommentResponse>() {
                        }.getType());
            } catch (Exception e) {
                Log.e("FragmentHomeBookFeedbackDetail", "quick reply failed", e);
            }

            return bean;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        return view;
    }

    /**
     * Opens the rating screen for one course; the course travels as a serializable extra and
     * returns under request 105.
     */
    private void checkStudyDetail(Course c) {
        Intent reportIntent = new Intent(getActivity(),NewContainerActivity.class);

        reportIntent.putExtra("title",c.getName());
        reportIntent.putExtra("course",c);
        reportIntent.putExtra("type", "contactcommentdetailsubmit");
        reportIntent.putExtra("stata",stata);
        FragmentHomeBookFeedbackDetail.this.startActivityForResult(reportIntent, 105);
        getActivity().overridePendingTransition(
                R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
    }

    /**
     * Loader id 0 with initLoader: if a loader with that id already exists it is reused rather
     * than recreated.
     */
    private void LoadCourses() {
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<CourseResponseEntity> onCreateLoader(int id, Bundle args) {
        // The dialog shown here is dismissed in onLoadFinished.
        progressDialog = DialogUtil.show(getActivity(), "正在加载课程", "请稍候");
        return new CoursesLoader(getActivity(), classId, start,
                end);
    }

    @Override
    public void onLoadFinished(Loader<CourseResponseEntity> loader,
                               CourseResponseEntity data) {
        DialogUtil.dismiss(progressDialog);
        // Appends only on a successful, non-empty result; the list is not cleared first, and an
        // empty or failed result leaves the grid as it was.
        if ((data != null && data.get_metadata().isSucessful())
                && (data != null && data.getData() != null && data.getData()
                .size() > 0)) {
            course.addAll(data.getData());
            adapter.notifyDataSetChanged();

        } else {
            if(getActivity()==null){
                return;
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<CourseResponseEntity> arg0) {
    }


    /**
     * Bottom popup with two choices: index 0 saves a draft, index 1 publishes; both run
     * FeedBackTask with the current students, courses and comment, and the popup closes after any
     * choice.
     */
    public void rightMenuClickShowDilog() {
        new PupButtomDialog(new String[]{"保存到草稿箱", "立即发布"}, getActivity(), new PupButtomDialog.PupEvent() {
            @Override
            public void itemOnClick(PupButtomDialog dialog, View view, int index) {
                switch (index) {
                    case 0:
                        progressDialog = DialogUtil.show(getActivity(), "正在保存到草稿箱", "请稍候");
                        new FeedBackTask(students, course,comment,false).execute();
                        break;
                    case 1:
                        progressDialog = DialogUtil.show(getActivity(), "正在发布", "请稍候");
                        new FeedBackTask(students, course,comment,true).execute();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    View.OnClickListener detailOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
}
