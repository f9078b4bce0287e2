/*
 * Shows a month calendar of daily status for one kid when PropertiesConfig.isFamily() is true and
 * for a class otherwise. The buttons, the today label and horizontal flings move MonthView, and
 * lastOrNext then fetches that month's status list on a thread pool. The worker maps each status
 * onto MonthView's cells and posts the cells to mHandler, which redraws them on the main thread. A
 * result is dropped if the shown month changed while the request ran. Tapping a cell opens a
 * detail screen (family) or a list screen (teacher) for that date, but only for certain status
 * values.
 */
package com.bralanor.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v3.CalendarData;
import com.cylavo.dto.v3.DataUtil;
import com.cylavo.dto.v3.SafeData;
import com.cylavo.network.biz.SafeApiServiceClientImpl;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthView;
import com.squareup.timessquare.Tool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * mHandler is an anonymous inner Handler; the lint warning for that pattern is suppressed for the
 * class.
 */
@SuppressLint("HandlerLeak")
public class CalendarActivity extends ChatBaseActivity implements View.OnClickListener{

    private MonthView monthView;
    private SafeApiServiceClientImpl clinet;
    private GestureDetector mGestureDetector;

    /**
     * Receives the filled cell list from lastOrNext's worker thread; every message takes the
     * default branch, so msg.what (0, 1 or 2) does not change what is drawn.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
            	monthView.initCell(( List<List<MonthCellDescriptor>>) msg.obj,false);
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customized);
        clinet = new SafeApiServiceClientImpl();

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("安全接送");

        Calendar currentCalendar = Calendar.getInstance();
        monthView = (MonthView) findViewById(R.id.month_view);
        // MonthView.from is static, so the mode flag set here is shared by every MonthView
        // instance, and it is assigned before init runs.
        MonthView.from=PropertiesConfig.isFamily();
        TextView textView = (TextView) findViewById(R.id.today);
        findViewById(R.id.last_item).setOnClickListener(this);
        findViewById(R.id.next_item).setOnClickListener(this);
        textView.setOnClickListener(this);

        monthView.init(currentCalendar);
        // Loads statuses for the current month with tag 0 right after the view is initialised.
        lastOrNext(currentCalendar, 0);
        
        monthView.setListener(new MonthView.Listener() {

            @Override
            public void handleClick(View v, MonthCellDescriptor cell) {
                CalendarCellView cellView = (CalendarCellView) v;
                // Family mode reacts only to status 1, -2 or 2, and teacher mode only to 1, -2 or
                // 0; taps on any other status do nothing.
                if(PropertiesConfig.isFamily()){
                	 if(cellView.getToDay() == 1 
                    || cellView.getToDay() == -2
                    || cellView.getToDay() == 2){
                        	 SafeData safeData = new SafeData();
                        	 String target=EyeApplication.getInstance().getKidId();
                             String kidName = EyeApplication.getInstance().getKidName();
                             String pic = EyeApplication.getInstance().getKidPic();

                             // When the app has no kid id or "0", the first kid in initialData is
                             // used instead. Its id is taken only if it is nonzero, but its name
                             // and picture are taken in any case; a first kid with id 0 leaves the
                             // target empty or "0", and the toast below is shown.
                             if(TextUtils.isEmpty(target) || "0".equals(target)){
                                 if(EyeApplication.getInstance().initialData!=null && EyeApplication.getInstance().initialData.getKids()!=null){
                                     if(EyeApplication.getInstance().initialData.getKids().size()>0){
                                         CirlceDTO cirlce=EyeApplication.getInstance().initialData.getKids().get(0);
                                         if(null!=cirlce){
                                             if(cirlce.getId()!=0){
                                                 target=String.valueOf(cirlce.getId());
                                             }
                                             kidName = cirlce.getDisplayName();
                                             pic =cirlce.getPic();
                                         }

                                     }
                                 }
                             }

                             // With no usable kid id, a toast asks the user to switch kid and no
                             // screen is opened.
                             if(TextUtils.isEmpty(target) || "0".equals(target)){
                                 ToastShow.show(CalendarActivity.this,"获取当前孩子信息失败，请重新切换孩子");
                             }else{
                            	 safeData.setBabyId(target);
                         		 safeData.setName(kidName);
                         		 safeData.setPicUrl(pic);
                         		 safeData.setStatus(cellView.getToDay());
                         		 // Passes the cell's status along with the kid data, and the date
                         		 // formatted by DataUtil.getDataType_5.
                         		 SafeDetailActivity.action(CalendarActivity.this,getString(R.string.calendar_safe_detail),safeData,DataUtil.getDataType_5(cell.getDate()));
                             }
                     }
                }else{//老师查看签到
                	if (cellView.getToDay() == 1 
                            || cellView.getToDay() == -2 
                            || cellView.getToDay() == 0) {
                       
                        Date date=cell.getDate();
                        // Teacher mode opens the list screen for the tapped date.
                        SafeListActivity.action(CalendarActivity.this, DataUtil.getDataType_5(date));
                    } 
                }
                
            }

        });
        
     // 手势侦听

        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        // Every touch on the month view goes to the gesture detector, and its return value decides
        // whether the event is consumed.
        monthView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.last_item:
            last();
            break;

        case R.id.next_item:
            next();
            break;

        case R.id.today:
            // Resets the view to the current month, then fetches it with tag 0.
            monthView.init(Calendar.getInstance());
            lastOrNext(monthView.getCalendar(), 0);
            break;
        }

    }

    private void next() {
        monthView.next();
        // Forward navigation uses tag 2 and backward navigation (in last) uses tag 1; the handler
        // does not distinguish them.
        lastOrNext(monthView.getCalendar(), 2);
    }

    private void last() {
        monthView.last();
        lastOrNext(monthView.getCalendar(), 1);
    }

    /**
     * Runs the fetch on ThreadPoolUtil, reading the access token and the kid or class id at run
     * time; the calendar is captured so the result can be checked against the month shown when it
     * returns.
     */
    private void lastOrNext(final Calendar calendar, final int id) {

        ThreadPoolUtil.execute(new Runnable(){
            @Override
            public void run() {
                String accessToken =  EyeApplication.getInstance().getAccessToken();
                List<CalendarData> list =  clinet.getCalendarState(CalendarActivity.this,getKidorCalssId(),accessToken, calendar);
                // If the user changed month while the request ran, Tool.sameDate compares the
                // requested calendar with the month now shown and the result is discarded; for
                // example, a March reply that arrives after a swipe to April is not applied.
                if(list != null&&Tool.getInstance().sameDate(calendar,monthView.getCalendar())){
                    Message msg = new Message();
                    // Statuses are written into MonthView's own cell lists, and those same lists
                    // are then sent as msg.obj.
                    toMonthCellDescriptor(list, monthView.getCells(),
                            monthView.getCellStartIndex());
                    msg.obj = monthView.getCells();
                    msg.what = id;
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * In family mode, returns the app's kid id, or the first kid's id when that is empty or "0";
     * otherwise returns the class id as a string. A non-empty "target" intent extra overrides
     * both. An empty or "0" result still gets returned after a toast.
     */
    private String getKidorCalssId(){
        String targrt="";
        if(PropertiesConfig.isFamily()){
         targrt=EyeApplication.getInstance().getKidId();
        if(TextUtils.isEmpty(targrt) || "0".equals(targrt)){
            if(EyeApplication.getInstance().initialData!=null && EyeApplication.getInstance().initialData.getKids()!=null){
                if(EyeApplication.getInstance().initialData.getKids().size()>0){
                    CirlceDTO cirlce=EyeApplication.getInstance().initialData.getKids().get(0);
                    targrt=String.valueOf(cirlce.getId());

                }
            }
        }
        }else{
        	targrt=String.valueOf(EyeApplication.getInstance().getClassesId());
        }

        String targetId = getIntent().getStringExtra("target");
        if(!TextUtils.isEmpty(targetId)){
            targrt=targetId;
        }

        if(TextUtils.isEmpty(targrt) || "0".equals(targrt)){
            ToastShow.show(this,"请选择当前孩子");
        }

        return targrt;
    }


    /**
     * Maps list entries onto the grid row by row. The entry index is i * colum + j -
     * cellStartIndex, so with cellStartIndex 3 and 7 columns, cell (0,3) takes entry 0 and cell
     * (1,0) takes entry 4. A null list leaves the cells unchanged.
     */
    public void toMonthCellDescriptor(List<CalendarData> list, List<List<MonthCellDescriptor>> cells,
            int cellStartIndex) {
        if (list == null) {
            return;
        }
        int length = list.size();
        int len = cells.size();
        for (int i = 0; i < len; i++) {
            int colum = cells.get(i).size();
            for (int j = 0; j < colum; j++) {
                // Leaves the row once the index passes the list end; later rows then break at
                // once, because their indices only grow.
                if ((i * colum + j - cellStartIndex) < length) {
                    // First-row cells before the start index give a negative index, which passes
                    // the length test, so this skip is what prevents reading below entry 0.
                    if (i == 0 && j < cellStartIndex)
                        continue;
                    cells.get(i).get(j)
                            .setisToday(list.get((i * colum + j - cellStartIndex)).getStatus());
                } else {
                    break;
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // When the screen was opened with the "isPush" extra, the home activity is
                    // started before this one finishes.
                    if(getIntent().getBooleanExtra("isPush", false)){
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key follows the same isPush rule as the Up button, then still passes the event to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getIntent().getBooleanExtra("isPush", false)){
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.getInstance().onPageEnd("safeMain");
        UmengUtil.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.getInstance().onPageStart("safeMain");
        UmengUtil.getInstance().onResume(this);
    }
    
    /**
     * 手势侦听类
     * 
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 左右滑动最小距离
         */
        private final static int FLING_MIN_DISTANCE = 50;

        /**
         * Forwards the press to the month view's child at index 2 so cells still see it while the
         * detector owns the touch stream. Returning true makes onTouch consume ACTION_DOWN, so the
         * rest of the gesture keeps arriving.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // 将Down事件交给月视图的子视图处理
            monthView.getChildAt(2).dispatchTouchEvent(e);
            Log.i(this.getClass().getSimpleName(), "onDown");
            return true; 
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(this.getClass().getSimpleName(), "onShowPress");
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Horizontal travel over 50 pixels decides the direction; e1.x 300 and e2.x 200 give
            // 100, a leftward swipe that calls next. Smaller or vertical movement changes nothing,
            // and false is returned in every case.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                // 向左滑动
                next();
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
                // 向右滑动
                last();
            }
            return false;
        }

        /**
         * Forwards the release to the same child so a tap on a cell completes its click.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 将onSingleTapUp事件交给月视图的子视图处理
            monthView.getChildAt(2).dispatchTouchEvent(e);
            Log.i(this.getClass().getSimpleName(), "onSingleTapUp");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

    }
    
    
}
