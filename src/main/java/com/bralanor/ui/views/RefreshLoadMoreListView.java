/*
 * Extends ListView with a pull-down refresh header and an automatic load-more footer. Move events
 * are caught in dispatchTouchEvent to resize the header to half the finger's travel, and
 * setHeaderHeight flips the arrow and label when that height crosses a 40dp threshold. On release,
 * onTouchEvent posts messages to scrollHandler, which shrinks the header step by step and, for a
 * pull past the threshold, calls startRefresh; the caller ends the refresh with
 * completeRefreshing. Separately, the view listens to its own scrolling and asks
 * OnLoadMoreListener for more rows at the bottom until onLoadMoreComplete is called.
 */
package com.bralanor.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralanor.home.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class RefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	
	 public RelativeLayout mFooterView;  
     private ProgressBar footerProgress;  
     private TextView firstSectionHeader;
     private TreeMap<String, String> sections;
     private List<String> listItems;  
     /**
      * True from the moment onLoadMore is requested until onLoadMoreComplete; blocks repeat
      * requests while the footer spinner shows.
      */
     private boolean isLoadingMore = false;  
     /**
      * Load-more stays off until the caller enables it with setIsNeedLoadMore(true).
      */
     private boolean needLoadMore = false; 
     
     private int scrollState;//滑动的状态  
     private int firstVisibleItem;//第一个可见的item的位置  
        
     private OnScrollListener userScrollListener;  
     private OnLoadMoreListener loadMoreListener;  
     
     private View headerView = null;
	 private View headerContent = null;
	 private ImageView arrowImage = null;
	 private ProgressBar headerProgress = null;
	    
	 private TextView headerText = null;
	 private TextView updatedAtText = null;
	 private SharedPreferences preferences;
	    
	 private Date lastUpdateDate;
	 private String lastUpdateText;
	 private SimpleDateFormat dateFormat;
	 
	 /**
	  * Finger Y that the current drag is measured from; moved in dispatchTouchEvent when a pull
	  * begins after the list was scrolled.
	  */
	 private float startY = 0;
	 /**
	  * Y of the previous move event, used only to tell a downward pull from an upward push.
	  */
	 private float lastY = 0; 
	 /**
	  * Top of the first child as seen at the last ACTION_MOVE; negative means the list was
	  * scrolled away from its top.
	  */
	 private int listTop = 0;
	 /**
	  * Header height at ACTION_DOWN, so a new drag continues from a header that is still partly
	  * open.
	  */
	 private int startHeight = 0;
	 /**
	  * Makes the move-to-down rewrite in dispatchTouchEvent happen once per gesture; cleared on
	  * ACTION_UP.
	  */
	 private boolean actionDispatched = false; 
	 /**
	  * Set while the header is pulled beyond refreshThreshold; on release it chooses between
	  * refreshing and collapsing.
	  */
	 private boolean readyToRefresh = false;
	 private boolean refreshing = false;
	 
	 private static final int MSG_DRAG = 0;
	 private static final int MSG_RESET = 1;
	 private static final int PULL_THRESHOLD_DP = 40; 
	 /**
	  * PULL_THRESHOLD_DP in pixels, e.g. 40 * density 2.0 = 80; also the header height held while
	  * refreshing.
	  */
	 private int refreshThreshold = 0;
	 
	 private OnRefreshListener refreshListener = null;
	 /**
	  * Cleared by any MSG_RESET so a collapsing header never starts a refresh; set again on
	  * ACTION_DOWN.
	  */
	 private boolean canStartRefresh = true;
	 
	 public RefreshLoadMoreListView(Context context) {  
	        super(context);  
	        initView(context);  
	 }  
	    
	 public RefreshLoadMoreListView(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	        initView(context);  
	 }  
	    
	 public RefreshLoadMoreListView(Context context, AttributeSet attrs,  
	            int defStyle) {  
	        super(context, attrs, defStyle);  
	        initView(context);  
	 }  
	   
	 private void initView(Context context) { 
		 initHeader(context);
		 initFooter(context);
	 }    
	 
	 public void setFirstSectionHeader(String label){
		 firstSectionHeader.setText(label);
	 }
	 
	 public void setIsNeedLoadMore(boolean needLoadMore){
		 this.needLoadMore = needLoadMore;
	 }
	 
	 public boolean getIsNeedLoadMore(){
		 return needLoadMore;
	 }
	    
	 private void initFooter(Context context) {  
	    	mFooterView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_item,this,false);
		    footerProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
			addFooterView(mFooterView);
		    // Registers with the superclass directly, because the overridden setOnScrollListener
		    // only stores the caller's listener, which onScroll and onScrollStateChanged then
		    // forward to.
		    super.setOnScrollListener(this);
	}  
	 
	@Override 
	public void setAdapter(ListAdapter adapter) { 
	    super.setAdapter(adapter);  
	}  

	@Override 
	public void setOnScrollListener(OnScrollListener l) {  
	    userScrollListener = l;  
	} 

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {  
	    this.loadMoreListener = loadMoreListener;  
	}  

	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {  
	    this.firstVisibleItem = firstVisibleItem;  
	    if (userScrollListener != null) {  
	        userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);  
	    }  
	   
	    // 滚动到底部，自动加载更多  
	    if (loadMoreListener != null) {   
	        boolean loadMore = false;  
	        // With every row on screen there is nothing more to scroll to. Otherwise, e.g. first
	        // 10 + visible 5 >= total 15 means the last row is visible; totals include the header
	        // and footer.
	        if(visibleItemCount == totalItemCount){ 
	            loadMore = false;  
	        }else if (firstVisibleItem + visibleItemCount >= totalItemCount) {  
	            loadMore = true;  
	        }   
	        // Requiring a non-idle scroll state means a load fires only during a touch or fling
	        // scroll.
	        if(needLoadMore && !isLoadingMore && loadMore && scrollState != SCROLL_STATE_IDLE){  
	            footerProgress.setVisibility(View.VISIBLE);  
	            isLoadingMore = true;  
	            notifyLoadMore();   
	        }  
	    }  
     }  

	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
	    this.scrollState = scrollState;  
	    if (userScrollListener != null) {  
	        userScrollListener.onScrollStateChanged(view, scrollState);  
	    }  
	}  

	private void notifyLoadMore() {  
	    if (loadMoreListener != null) {  
	        loadMoreListener.onLoadMore();  
	    }  
	}  
	   
	public void onLoadMoreComplete(){  
	   // Re-selects the row that was first visible so the list keeps its place after rows are
	   // appended.
	   setSelection(firstVisibleItem);  
	   footerProgress.setVisibility(View.GONE);  
	   isLoadingMore = false;  
	}  
	
	
	
	/** 
     * 加载更多监听器 
     */  
	   
	public interface OnLoadMoreListener{  
	    void onLoadMore();  
	}
	
	private void initHeader(Context context) {
		headerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aotu_pull_to_refresh_header, null);
	    headerView.setClickable(false);
	    headerContent = headerView.findViewById(R.id.pull_to_refresh_header);
	    headerContent.setClickable(false);
	    headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
	    headerText.setText(R.string.pull_down_to_refresh_tap_label);
	    arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
	    headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
	    updatedAtText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
	        
	    // Added in the constructor, before any adapter is set, which older ListView versions
	    // require for header views.
	    addHeaderView(headerView);
	        
	    dateFormat = new SimpleDateFormat("MMM-dd HH:mm", Locale.US);
	    // The last refresh time persists under updateTime in the "Eye" preferences so the label
	    // survives restarts; with no saved value the current time is shown.
	    preferences = context.getSharedPreferences("Eye", Context.MODE_PRIVATE);
	    String updateTimeStr = preferences.getString("updateTime", null);
	    if (updateTimeStr == null) {
	    	lastUpdateDate = new Date(System.currentTimeMillis());
	    	lastUpdateText = dateFormat.format(lastUpdateDate);
	    } else {
	        lastUpdateText = updateTimeStr;
	    }
	    updatedAtText.setText("Last updated: " + lastUpdateText);
	    refreshThreshold = (int) (PULL_THRESHOLD_DP * getContext().getResources().getDisplayMetrics().density);
	    
	    // Starts collapsed; the header opens only as the user pulls.
	    setHeaderHeight(0);
	}
	
	public void setOnRefreshListener(OnRefreshListener listener) {
	    refreshListener = listener;
	}
	    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops any pending collapse steps so the header follows the finger from
			// its current height.
			canStartRefresh = true;
			scrollHandler.removeMessages(MSG_DRAG);
			scrollHandler.removeMessages(MSG_RESET);
			startY = event.getY();
			lastY = startY;
			if (headerView.getLayoutParams() != null) {
			    startHeight = headerView.getLayoutParams().height;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing) {
			    // Pulled past the threshold: MSG_DRAG shrinks the header to refreshThreshold, then
			    // starts the refresh. Otherwise, with the list at its top, MSG_RESET collapses it
			    // to 0 without refreshing. Both start from the same half-travel height as
			    // dispatchTouchEvent.
			    if (readyToRefresh) {
			        scrollHandler.sendMessage(scrollHandler.obtainMessage(MSG_DRAG, (int) (event.getY() - startY) / 2 + startHeight, 0));
			    } else if (getChildAt(0).getTop() == 0) {
			        scrollHandler.sendMessage(scrollHandler.obtainMessage(MSG_RESET, (int) (event.getY() - startY) / 2 + startHeight, 0));
			    }
			} else { 
			    // While refreshing, MSG_DRAG only brings the header back to refreshThreshold;
			    // startRefresh is skipped because refreshing is true.
			    scrollHandler.sendMessage(scrollHandler.obtainMessage(MSG_DRAG,(int) (event.getY() - startY) / 2 + startHeight, 0));
			}
			actionDispatched = false;
			break;
		case MotionEvent.ACTION_MOVE:
			listTop = getChildAt(0).getTop();
			break;
		}
		return super.onTouchEvent(event);
	   }
	
	    @Override
	    public boolean dispatchTouchEvent(MotionEvent event) {
	        // Adjusts the header only while the header row is the first visible position; the
	        // event still reaches the ListView afterwards.
	        if (event.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0) {
	            float distance = event.getY() - lastY;
	            // The header follows half the finger travel, e.g. 120px down from a closed header
	            // gives 60px; negative results clamp to 0.
	            int newHeight = (int) (event.getY() - startY) / 2 + startHeight;
	            if (newHeight < 0) {
	                newHeight = 0;
	            }
	            if (distance > 0) {
	                if (getChildAt(0).getTop() == 0) {
	                    // The list had been scrolled; restarting the measurement here stops the
	                    // header from jumping open by the distance already spent scrolling.
	                    if (listTop < 0) {
	                        startY = event.getY();
	                        listTop = 0;
	                    }
	                    setHeaderHeight(newHeight);
	                }
	            } else if (distance < 0) {
	                if (getChildAt(0).getTop() == 0) {
	                    setHeaderHeight(newHeight);
	                    // Once the header has collapsed and the next row sits at the top, the move
	                    // is turned into ACTION_DOWN once, so the ListView starts a normal scroll
	                    // from this point.
	                    if (getChildAt(1) != null && getChildAt(1).getTop() <= 1 && !actionDispatched) {
	                        event.setAction(MotionEvent.ACTION_DOWN);
	                        actionDispatched = true;
	                    }
	                }
	            }
	            lastY = event.getY();
	        }
	        return super.dispatchTouchEvent(event);
	    }
	    
	    private void setHeaderHeight(int height) {
	        // Content is hidden at 0 or 1px so nothing shows in a collapsed header.
	        if (height <= 1) {
	            headerContent.setVisibility(View.GONE);
	        } else {
	            headerContent.setVisibility(View.VISIBLE);
	        }
	        LayoutParams listLayoutParams = (LayoutParams) headerView.getLayoutParams();
	        if (listLayoutParams == null) {
	            listLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	        listLayoutParams.height = height;
	        headerView.setLayoutParams(listLayoutParams);
	  
	        LinearLayout.LayoutParams tagLayoutParams = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
	        if (tagLayoutParams == null) {
	            tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        }
	        // Content slides in from above: topMargin = height - threshold, e.g. 50 - 80 = -30,
	        // reaching 0 at the threshold.
	        tagLayoutParams.topMargin = -1 * refreshThreshold + height;
	        headerContent.setLayoutParams(tagLayoutParams);
	        
	        // Strict comparisons plus the readyToRefresh flag switch the arrow and label once per
	        // crossing; a height exactly at the threshold changes nothing.
	        if (!refreshing) {
	            if (height > refreshThreshold && !readyToRefresh) {
	                arrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));                
	                headerText.setText(getResources().getString(R.string.release_to_refresh));
	                rotateArrow();
	                readyToRefresh = true;
	            } else if (height < refreshThreshold && readyToRefresh) {
	                arrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
	                headerText.setText(getResources().getString(R.string.pull_down_refresh));
	                rotateArrow();
	                readyToRefresh = false;
	            }
	        }
	    }
	    
	    /** 
	     * 将下拉刷新的箭头图标旋转 180 度 
	     */  
	    private void rotateArrow() {
	    	// Draws the current image upside down into a new bitmap and sets it, so each call
	    	// flips the arrow relative to its previous state.
	    	Drawable drawable = arrowImage.getDrawable();
	    	Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bitmap);
	    	canvas.save();
	    	canvas.rotate(180, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        drawable.draw(canvas);
	        canvas.restore();
	        arrowImage.setImageBitmap(bitmap);
	    }

	    /**
	     * Each message carries a header height in arg1 and re-posts itself with a smaller value
	     * until it drops below its target, animating the collapse over successive passes of the
	     * message loop.
	     */
	    private Handler scrollHandler = new Handler() {
	        public void handleMessage(Message message) {
	            super.handleMessage(message);    
	            // With threshold 80: MSG_DRAG from 200 steps by 16 through 184 ... 88, then 72 <
	            // 80 starts the refresh; MSG_RESET from 80 goes 80, 64 ... 0, then -1, and stops.
	            int targetHeight = message.what == MSG_DRAG ? refreshThreshold : 0;
	            if (message.what != MSG_DRAG) {
	                canStartRefresh = false;
	            }
	            if (message.arg1 < targetHeight) {
	                if (canStartRefresh && !refreshing) {
	                    startRefresh();
	                }
	                return; 
	            }
	            setHeaderHeight(message.arg1);
	            // At 0 or below the step becomes 1, so a reset ends just below zero.
	            if (message.arg1 <= 0) {
	                scrollHandler.sendMessage(scrollHandler.obtainMessage(message.what, message.arg1 - 1, 0));
	            } else {
	                scrollHandler.sendMessage(scrollHandler.obtainMessage(message.what, message.arg1 - refreshThreshold / 5, 0));
	            }
	        }
	    };
	    
	    /** 
	     * 开始刷新 
	     */  
	    private void startRefresh() {
	        arrowImage.setVisibility(View.INVISIBLE);
	        headerProgress.setVisibility(View.VISIBLE);

	        // The time is saved when the refresh starts but shown in the label only by
	        // completeRefreshing.
	        lastUpdateDate = new Date(System.currentTimeMillis());
	        lastUpdateText = dateFormat.format(lastUpdateDate);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("updateTime", lastUpdateText);
	        editor.commit();

	        headerText.setText("加载数据..."); 

	        // Blocks further refresh starts and makes ACTION_UP hold the header at the threshold
	        // until completeRefreshing.
	        refreshing = true;

	        if (refreshListener != null) {
	            refreshListener.onRefresh();
	        }
	    }

	    /** 
	     * 当前刷新完成 
	     */  
	    public void completeRefreshing() {
	        headerProgress.setVisibility(View.INVISIBLE);
	        arrowImage.setVisibility(View.VISIBLE);
	        updatedAtText.setText("Last updated: " + lastUpdateText);
	        // The reset message is handled after this method returns, when refreshing is already
	        // false; setHeaderHeight below holds the header at the threshold until the collapse
	        // steps begin.
	        scrollHandler.sendMessage(scrollHandler.obtainMessage(MSG_RESET, refreshThreshold, 0));
	        refreshing = false;
	        invalidateViews();
	        
	        setHeaderHeight(refreshThreshold);
	    }

	    /** 
	     * 更新数据监听器 
	     * 加载更新数据的方法必须在该方法中实现 
	     * 
	     */  
	    public interface OnRefreshListener {
	        public void onRefresh();
	    }
}
