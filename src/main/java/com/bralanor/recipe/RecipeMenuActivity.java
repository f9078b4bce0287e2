/*
 * Shows a weekly recipe menu for a class, with a Monday-to-Sunday row of day tabs, week navigation
 * buttons and a list of the chosen day's dishes. calNow is the reference day: updateWeekDates
 * derives the seven tab dates and selectedDate from it, and loadMenus then fetches menus for
 * classId and selectedDate in the background. The response is kept in menusResponse, and
 * buildMenuList filters it down to the entry whose day matches selectedDate. Tapping a day tab
 * only re-filters that cached response, while the week buttons move calNow, redraw the tabs and
 * fetch again.
 */
package com.bralanor.recipe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.NetworkHelper;
import com.google.gson.Gson;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.MenusData;
import com.cylavo.dto.v2.MenusResponse;
import com.cylavo.dto.v2.MenusResponseData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.util.RoboAsyncTask;

/**
 * Screen state lives in fields shared by onCreate, the two click listeners and the background task
 * callbacks, so selectedDate and menusResponse must agree for the list to match the highlighted
 * tab.
 */
public class RecipeMenuActivity extends ChatBaseActivity {

    Gson gson ;
    private String title ;
    private String classId ;
    /**
     * Held so that cancelling the loading dialog can cancel the request that is in flight; it is
     * replaced on every loadMenus call.
     */
    private RoboAsyncTask<MenusResponse> menuTask;
    /**
     * Last successful server response; day tabs filter it again without a network call, and it
     * stays null until the first load succeeds.
     */
    private MenusResponse menusResponse;
    private ApiWebServiceClientImpl apiClient ;
   
    protected AvatarLoader avatarLoader;
    // context
    protected Context context;
    protected List<MenusData> data = new ArrayList<MenusData>() ;
    protected RecipeAdapter adapter;
    //layouts
    LinearLayout topLayout; 
    TextView  nutrientValue ;
    ListView recipeListView;
    View noDataView ;
    LinearLayout mondayLayout ;
    LinearLayout tuesdayLayout ;
    LinearLayout wednesdayLayout ;
    LinearLayout  thursdayLayout ;
    LinearLayout fridayLayout ;
    LinearLayout saturdayLayout ;
    LinearLayout sundayLayout ;
    TextView  mondayDate ;
    TextView tuesdayDate ;
    TextView wednesdayDate ;
    TextView thursdayDate ;
    TextView fridayDate ;
    TextView saturdayDate ;
    TextView  sundayDate ;
    TextView lastWeekButton ;
    TextView nowDateText ;
    TextView nextWeekButton ;
    TextView nowWeekText ;
    LinearLayout nowWeekLayout ;
    ProgressBar progressBar ;
    protected Calendar cal ;
    /**
     * Reference day for the shown week; updateWeekDates walks it across the week and then puts it
     * back on the same day.
     */
    protected Calendar calNow ;
    
    
    /**
     * Date string in the covertDateToRecipe format; it is sent to the server and also compared
     * against each response entry's converted day.
     */
    private String selectedDate ;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_menu_activity);
        ActionBar actionBar = getSupportActionBar();   
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("健康食谱");
        apiClient = new ApiWebServiceClientImpl();
        gson = new Gson();
        avatarLoader = new AvatarLoader(this);
        //init view
        topLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_top);
        nutrientValue  = (TextView) findViewById(R.id.recipe_nutrient_value);
        recipeListView = (ListView) findViewById(R.id.listview_recipe);
        noDataView  = findViewById(R.id.listview_recipe_nodata);
        mondayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_monday);
        tuesdayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_tuesday);
        wednesdayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_wednesday);
        thursdayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_thursday);
        fridayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_friday);
        saturdayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_saturday);
        sundayLayout = (LinearLayout) findViewById(R.id.linearlayout_recipe_menu_sunday);
        mondayDate = (TextView) findViewById(R.id.recipe_menu_monday_date);
        tuesdayDate = (TextView) findViewById(R.id.recipe_menu_tuesday_date);
        wednesdayDate = (TextView) findViewById(R.id.recipe_menu_wednesday_date);
        thursdayDate = (TextView) findViewById(R.id.recipe_menu_thursday_date);
        fridayDate = (TextView) findViewById(R.id.recipe_menu_friday_date);
        saturdayDate = (TextView) findViewById(R.id.recipe_menu_saturday_date);
        sundayDate = (TextView) findViewById(R.id.recipe_menu_sunday_date);
        lastWeekButton = (TextView) findViewById(R.id.recipe_menu_lastweek);
        nowDateText = (TextView) findViewById(R.id.recipe_menu_nowdate);
        progressBar  = (ProgressBar) findViewById(R.id.listview_recipe_progress);
        nextWeekButton = (TextView) findViewById(R.id.recipe_menu_nextweek);
        nowWeekText = (TextView) findViewById(R.id.recipe_menu_nowweek);
        nowWeekLayout = (LinearLayout) findViewById(R.id.recipe_menu_nowweek_liner);
        
        this.context = this ;
        
        
        // The intent extra takes priority; without it the class id comes from the stored access
        // token data.
        if (getIntent().getStringExtra("classId")!=null){
        	classId = getIntent().getStringExtra("classId");
        } else {
        	classId = EyeApplication.getInstance().mAccessTokenManager.getClassId(this);
        }
        
        if (getIntent().getStringExtra("title")!=null){
        	title = getIntent().getStringExtra("title");
        } else {
        	title = "健康食谱";
        }
        
        // Both calendars start at the current moment, so the first screen shows the week
        // containing today with today's tab selected.
        cal = Calendar.getInstance();
        calNow = Calendar.getInstance();
        //init onclick
        setupListeners();
    
        // Must run before loadMenus because it sets selectedDate, which the request sends;
        // setupListeners has already attached an adapter with the empty initial list.
        updateWeekDates();
        
        loadMenus();
    }

    
    
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Home closes the screen only when the base class did not already handle the item.
        boolean result = super.onOptionsItemSelected(item);
        if (!result) {
            switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
            	result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }
    
    
    //init onclick [week days tab, last week button, now date button and next week button]
    private void setupListeners() {
        // One shared listener serves all seven tabs, because it reads the tapped tab's own child
        // views instead of knowing which day it was bound to.
        DayTabClickListener dayTabClickListener = new DayTabClickListener();
        mondayLayout.setOnClickListener(dayTabClickListener);
        tuesdayLayout.setOnClickListener(dayTabClickListener);
        wednesdayLayout.setOnClickListener(dayTabClickListener);
        thursdayLayout.setOnClickListener(dayTabClickListener);
        fridayLayout.setOnClickListener(dayTabClickListener);
        saturdayLayout.setOnClickListener(dayTabClickListener);
        sundayLayout.setOnClickListener(dayTabClickListener);
        // The offsets are day counts added to calNow, so -7 and 7 move one week back or forward; 0
        // is treated specially as a jump back to the current date.
        WeekNavigationListener lastWeekListener = new WeekNavigationListener(-7);
        WeekNavigationListener nextWeekListener = new WeekNavigationListener(7);
        WeekNavigationListener NowWeekListener = new WeekNavigationListener(0);
        lastWeekButton.setOnClickListener(lastWeekListener);
        nextWeekButton.setOnClickListener(nextWeekListener);
        nowWeekLayout.setOnClickListener(NowWeekListener);
        // An adapter over the empty list is set up front so the list view is never without one
        // before the first response arrives.
        adapter = new RecipeAdapter(context, data);
        recipeListView.setAdapter(adapter);
    }
    
    
    // fills the day tabs with the dates of the week containing calNow and highlights that day
    private void updateWeekDates() {
    	// start and end collect the Monday and Sunday dates for the range label at the bottom of
    	// this method.
    	String start = "" ;
    	String end = "" ;
    	LinearLayout today = null ;
    	// Copy of the reference day taken before the switch moves calNow, used afterwards to put
    	// calNow back.
    	Calendar cal = Calendar.getInstance();
        cal.setTime(calNow.getTime());
        // Each case writes the reference day's own tab first and then steps calNow by whole days
        // to fill the rest, always ending on Monday through Sunday whatever the device's first day
        // of the week; Calendar.add carries over month and year boundaries.
        int dayOfWeek = calNow.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
        // Sunday is the last tab, so this case only walks backwards: six one-day steps end on the
        // Monday of the week that closes on this Sunday.
        case Calendar.SUNDAY:
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            today = sundayLayout ;
            break;
        // Monday is the first tab, so this case only walks forward six days and ends on Sunday.
        case Calendar.MONDAY:
        	start = CommonUtil.covertDateToRecipe(calNow.getTime());
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            today = mondayLayout ;
            break;
        // Steps back one day for Monday, then forward two to skip the Tuesday already written,
        // then one day at a time up to Sunday.
        case Calendar.TUESDAY:
            
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            calNow.add(Calendar.DAY_OF_MONTH, 2);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            today = tuesdayLayout ;
            break;
        // Example for a Wednesday the 10th: four forward steps fill Thursday to Sunday the 14th,
        // -5 lands on Tuesday the 9th and -1 on Monday the 8th, giving start 8th and end 14th.
        case Calendar.WEDNESDAY:
            
        	wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            calNow.add(Calendar.DAY_OF_MONTH, -5);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            today = wednesdayLayout ;
            break;
        // Same pattern as Wednesday with one fewer forward step; -4 goes from Sunday back to
        // Wednesday.
        case Calendar.THURSDAY:
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            calNow.add(Calendar.DAY_OF_MONTH, -4);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            today = thursdayLayout ;
            break;
        // Two forward steps reach Sunday, then -3 returns to Thursday and single steps continue
        // down to Monday.
        case Calendar.FRIDAY:
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            calNow.add(Calendar.DAY_OF_MONTH, -3);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            today = fridayLayout ;
            break;
        // One forward step reaches Sunday, then -2 returns to Friday and single steps continue
        // down to Monday.
        case Calendar.SATURDAY:
        	saturdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            sundayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            end = CommonUtil.covertDateToRecipe(calNow.getTime());
            calNow.add(Calendar.DAY_OF_MONTH, -2);
            fridayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            thursdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            wednesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            tuesdayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            calNow.add(Calendar.DAY_OF_MONTH, -1);
            start = CommonUtil.covertDateToRecipe(calNow.getTime());
            mondayDate.setText(CommonUtil.covertDateToRecipe(calNow.getTime()));
            today = saturdayLayout ;
            break;
        default:
            break;
        }
        
        // Greys the text of every LinearLayout child of the top bar except the reference day's
        // tab; other child types such as separators are skipped.
        for (int i = 0 ; i < topLayout.getChildCount() ; i ++ ) {
        	View vLayout = topLayout.getChildAt(i);
        	if ((!(vLayout instanceof LinearLayout))) {
        		continue;
        	}
        	LinearLayout tempLayout = (LinearLayout) vLayout;
        	int textColor = R.color.dark_gray ;
        	if (tempLayout == today) {
        		textColor = R.color.medicine_text_cs_color;
        	}
        	for (int m = 0 ; m < today.getChildCount() ; m++) {
        		View vtext  = tempLayout.getChildAt(m);
        		if (vtext instanceof TextView) {
        			TextView textt = (TextView)vtext;
        			textt.setTextColor(getResources().getColor(textColor));
        		}
        	}
        }
        // Paints the reference day's tab in the highlight colour, so after a week change the
        // highlighted tab is the reference day.
        if (today != null) {
	        for (int i = 0 ; i < today.getChildCount() ; i++) {
	        	View vtext  = today.getChildAt(i);
	        	if (vtext instanceof TextView) {
	    			TextView textt = (TextView)vtext;
	    			textt.setTextColor(getResources().getColor(R.color.medicine_text_cs_color));
	    		}
	        }
        }
        // restore calNow to the day it pointed at before the week was walked through
        calNow = cal ;
        // selectedDate follows the restored reference day, so the next request and filter use the
        // highlighted tab's date.
        selectedDate = CommonUtil.covertDateToRecipe(calNow.getTime());
        // Only the characters from index 5 onward of each formatted date go into the short
        // start-to-end label.
        start = start.substring(5);
        end = end.substring(5);
        nowDateText.setText(start + "至" + end);
    }
    
    /**
     * Fetches the menus for classId and selectedDate on a background task while a cancellable
     * progress dialog is shown; with no network nothing is requested and the list keeps its
     * previous contents.
     */
    private void loadMenus(){
    	   if (NetworkHelper.isNetworkAvailable(this, true)) {
               AlertDialog dialog = LightProgressDialog.create(this, R.string.loading_news);
               dialog.setCancelable(true);
               // Cancelling the dialog, for example with the back key, cancels the running task as
               // well.
               dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialog) {
                       if (menuTask != null) {
                    	   menuTask.cancel(true);
                       }
                   }
               });
               dialog.show();
               // call runs on the background thread and only returns the response; views are
               // touched only in onSuccess and onException.
               menuTask = new RoboAsyncTask<MenusResponse>(this) {

                   @Override
                   public MenusResponse call() throws Exception {
                       return fetchMenus();
                   }

                   @Override
				public void onSuccess(MenusResponse t) throws Exception {
					onMenusLoaded(t);
				}


				// Reads classId and selectedDate from the activity at the moment the task runs,
				// not when it was created.
				public MenusResponse fetchMenus() throws Exception {
                        return apiClient.getMenus(classId,selectedDate);
                }

                // On failure the dialog is closed and the exception message is shown;
                // menusResponse keeps the previous response.
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    dialog.dismiss();
                    Toast.makeText(getContext(), e.getMessage(),Toast.LENGTH_LONG).show();
                }

                // Caches the response for later tab taps, then shows either the list with a new
                // adapter for the matching day or the empty view when the day has no menus.
                public void onMenusLoaded(MenusResponse menuResponse) {
                    dialog.dismiss();
                    menusResponse = menuResponse ;
                    // An empty result covers a null response, missing data, or no entry whose day
                    // matches selectedDate.
                    List<MenusData> menuDatas = buildMenuList(menusResponse);
                    if ((menuDatas!= null) && (menuDatas.size() > 0)) {
                    	adapter = null ;
                    adapter = new RecipeAdapter(context, menuDatas);
                    recipeListView.setAdapter(adapter);
                    noDataView.setVisibility(View.GONE);
                    recipeListView.setVisibility(View.VISIBLE);
                    } else {
                    	noDataView.setVisibility(View.VISIBLE);
						recipeListView.setVisibility(View.GONE);
                    }
                }
               };
               menuTask.execute();
    	   }
            
    }
    
    /**
     * Picks the menus for selectedDate out of a response that may hold several days, and writes
     * that day's nutrient text as a side effect.
     */
    private List<MenusData> buildMenuList(MenusResponse menusR) {
    	List<MenusData> datas = new ArrayList<MenusData>();
    	// Cleared first so a day with no matching entry does not keep the previous day's nutrient
    	// text.
    	nutrientValue.setText("");
    	if ((menusR == null) || (menusR.getData() == null)) 
    		return datas;
    	// Each entry's day value goes through convertTimeInMillis2DateForRecipe so it can be
    	// compared as a string with selectedDate.
    	for (MenusResponseData data : menusR.getData()){
    		String start = CommonUtil.convertTimeInMillis2DateForRecipe(data.getDay());
    		// The first matching entry wins; if the response holds the same day twice, later
    		// entries are ignored because of the break.
    		if (start.equals(selectedDate)) {
    			datas.addAll(data.getMenus());
    			nutrientValue.setText(data.getNutrient());
    			break ;
    		}
    	}
    	return datas ;
    	
    }
    
    /**
     * Moves the reference day by a fixed number of days, or resets it to now, then redraws the
     * tabs and loads that week's menus from the server.
     */
    class WeekNavigationListener implements View.OnClickListener {

        private int dayOffset;

        public WeekNavigationListener(int offsetOfFirstDay) {
            dayOffset = offsetOfFirstDay;
        }

        @Override
        public void onClick(View v) {
        	// Resetting uses the current instant instead of adding days, so the now button always
        	// returns to today's week with today highlighted.
        	if (dayOffset == 0) {
        		calNow = Calendar.getInstance() ;
        	} else {
        		 calNow.add(Calendar.DAY_OF_MONTH, dayOffset);
        	}
           
            // updateWeekDates sets selectedDate again and replaces this label with the
            // start-to-end range.
            selectedDate = CommonUtil.covertDateToRecipe(calNow.getTime());
            nowDateText.setText(selectedDate);
            updateWeekDates();
            loadMenus();
        }
    }
    
    
    
    /**
     * Switches the highlighted tab and shows the tapped day's menus from the cached response
     * without a new request.
     */
    class DayTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	 // Greys every text view in every tab before the tapped tab is coloured, so only one
        	 // tab stays highlighted.
        	 for (int i = 0 ; i < topLayout.getChildCount() ; i ++ ) {
                 View vLayout = topLayout.getChildAt(i);
                 if ((!(vLayout instanceof LinearLayout))) {
                 	continue;
                 }
                 LinearLayout tempLayout = (LinearLayout) vLayout;
                 for (int m = 0 ; m < tempLayout.getChildCount() ; m++) {
                	 View vtext  = tempLayout.getChildAt(m);
                	 if (vtext instanceof TextView) {
                		 TextView textt = (TextView)vtext;
                		 textt.setTextColor(getResources().getColor(R.color.dark_gray));
                	 }
                 }
             }
             // Relies on the tab layout order: child 0 is the day name and child 1 is the date
             // text that updateWeekDates filled.
             LinearLayout daylayout = (LinearLayout) v;
             TextView tvdate = (TextView) daylayout.getChildAt(1);
             TextView tvday = (TextView) daylayout.getChildAt(0);
             if (tvday != null) {
            	 tvday.setTextColor(getResources().getColor(R.color.medicine_text_cs_color));
             }
             if (tvdate != null) {
            	 tvdate.setTextColor(getResources().getColor(R.color.medicine_text_cs_color));
            	 // The tab's date text was written with covertDateToRecipe, so it can be used
            	 // directly as selectedDate for matching.
            	 selectedDate = tvdate.getText().toString();
            	 // Before any response has loaded menusResponse is null, which yields an empty
            	 // list and shows the no-data view.
            	 List<MenusData> menuDatas = buildMenuList(menusResponse);
                 if ((menuDatas!= null) && (menuDatas.size() > 0)) {
                 	adapter = null ;
                 adapter = new RecipeAdapter(context, menuDatas);
                 recipeListView.setAdapter(adapter);
                 noDataView.setVisibility(View.GONE);
                 recipeListView.setVisibility(View.VISIBLE);
                 } else {
                 	noDataView.setVisibility(View.VISIBLE);
						recipeListView.setVisibility(View.GONE);
                 }
             }
        }
    }


    
    /**
     * Ends the analytics page tracking started in onResume, under the same page name.
     */
    @Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("Reciope");
		UmengUtil.getInstance().onPause(this);
	}
	
	/**
	 * Starts analytics tracking for this page each time it returns to the foreground, paired with
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("Reciope");
		UmengUtil.getInstance().onResume(this);
	}
}
