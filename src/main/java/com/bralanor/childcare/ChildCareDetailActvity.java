/*
 * Web view screen for one child-care item that adds share and favorite buttons. The item comes
 * from the launching intent, or from the saved state after recreation, and its favorite status
 * from the local FavoriteDao. Toggling a favorite calls the server on a pool thread, updates the
 * local store on success, and posts a PostRunable to the main-thread Handler that sets the icon,
 * label and isInFavorite. activityStart builds the intent with the extras onCreate reads.
 */
package com.bralanor.childcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.ThreadPoolUtil;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.FavoriteData;
import com.cylavo.network.biz.ChildCareNet;

public class ChildCareDetailActvity extends WebViewActivity implements View.OnClickListener  {
	
	View shareView,favoritesView;
	ImageView favoritesImage;
	private ChildCareItem item;
	/**
	 * Changed only by PostRunable on the main thread, after the server confirms the change.
	 */
	boolean isInFavorite;
	FavoriteDao dao;
	private Handler mHandler;
	private boolean showFavorate;
	private String type;
	private TextView favoriteText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.web_navigator_liner).setVisibility(View.VISIBLE);
		shareView=findViewById(R.id.share);
		favoritesView=findViewById(R.id.favorites);
		favoritesImage=(ImageView)findViewById(R.id.favorites_image);
		favoriteText=(TextView)findViewById(R.id.favorites_text);
		shareView.setOnClickListener(this);
		favoritesView.setOnClickListener(this);
		// A saved bundle takes precedence, so a recreated screen uses the item stored by
		// onSaveInstanceState.
		if(savedInstanceState==null){
			this.item=(ChildCareItem)getIntent().getSerializableExtra("item");
		}else{
			this.item=(ChildCareItem)savedInstanceState.getSerializable("item");
		}
		
		// Created on the main thread, so runnables posted from the worker threads run there and
		// may touch views.
		mHandler=new Handler();
		dao=new FavoriteDao(this);
		// Defaults to true, so the second activityStart, which omits this extra, shows the
		// favorite button.
		showFavorate=getIntent().getBooleanExtra("showFavorate",true);
		type=getIntent().getStringExtra("type");
		if(showFavorate){
			favoritesView.setVisibility(View.VISIBLE);
			findViewById(R.id.liner).setVisibility(View.VISIBLE);
			// Looked up by item id and the type extra, which both activityStart methods set to
			// "news".
			isInFavorite=dao.isInFavorite(item.getID(),type);
			favoritesImage.setImageResource(isInFavorite?R.drawable.btn_favorite_click:R.drawable.btn_favorite);
			favoriteText.setText(isInFavorite?"取消收藏":"收藏");
		}else{
			favoritesView.setVisibility(View.GONE);
			findViewById(R.id.liner).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("item", item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			clickShare();
			
			break;
		case R.id.favorites:
			clickFavorites();
			break;
		default:
			break;
		}
	}

	private void clickFavorites() {
		/*
		 * 删除收藏/添加收藏
		 */
		if(isInFavorite){
			delFavorites();
		}else{
			addFavorites();
		}
	}
	private void addFavorites(){
		ThreadPoolUtil.execute(new Runnable() {
			
			@Override
			public void run() {
				String path = PropertiesConfig.getApiUrl() + "/favorites/";
				FavoriteData d=new FavoriteData();
				// Saves the whole item as JSON in the favorite's content, keyed by the item id.
				d.setFavoriteContent(item.toJsonString());
				d.setFavoriteId(item.getID());
				d.setFavoriteType("news");
				FavoriteData result=ChildCareNet.postFavorites(path, EyeApplication.getInstance().getAccessToken(),d.toJsonString());
				// null means the post failed; the local store is written only after the server
				// accepted it.
				if (result!=null) {
					//保存数据库
					dao.saveFavorite(result);
					mHandler.post(new PostRunable(PostRunable.ADD_FINISH));
				}else{
					mHandler.post(new PostRunable(PostRunable.ADD_FAIL));
				}
			}
		});
	}
	/**
	 * Inner class so it can update the activity's views and flag; status is one of the four
	 * constants, passed as literals by the callers.
	 */
	class PostRunable implements Runnable{
		public static final int DEL_FINISH=1;
		public static final int DEL_FAIL=2;
		public static final int ADD_FINISH=3;
		public static final int ADD_FAIL=4;
		private int status;
		public PostRunable(int status){
			this.status=status;
		}

		@Override
		public void run() {
			switch (status) {
			case DEL_FINISH:
				favoritesImage.setImageResource(R.drawable.btn_favorite);
				isInFavorite=false;
				favoriteText.setText(isInFavorite?"取消收藏":"收藏");
				break;
			// On failure the icon is reset to the state before the attempt and isInFavorite is
			// left unchanged.
			case DEL_FAIL:
				favoritesImage.setImageResource(R.drawable.btn_favorite_click);
				break;
			case ADD_FINISH:
				favoritesImage.setImageResource(R.drawable.btn_favorite_click);
				isInFavorite=true;
				favoriteText.setText(isInFavorite?"取消收藏":"收藏");
				break;
			case ADD_FAIL:
				favoritesImage.setImageResource(R.drawable.btn_favorite);
				break;
			default:
				break;
			}
		}
		
	}
	private void delFavorites() {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				String path = PropertiesConfig.getApiUrl() + "/favorites/{id}?type=news";
				// E.g. id 42 yields "/favorites/42?type=news" after the API base.
				path=path.replace("{id}", item.getID());
				boolean result=ChildCareNet.delFavorites(path, EyeApplication.getInstance().getAccessToken());
				if ( result) {
					 // Removes the local row by id and type, matching how onCreate looked it up.
					 dao.deleteContact(item.getID(),type);
					 mHandler.post(new PostRunable(PostRunable.DEL_FINISH));
				 }else{
					 mHandler.post(new PostRunable(PostRunable.DEL_FAIL));
				 }
			}
		});
	}
	private void clickShare() {
		/*
		 * 分享
		 */
		
		String userId=EyeApplication.getInstance().mAccessTokenManager.getLoginId();
		String userName=EyeApplication.getInstance().mAccessTokenManager.getNickName();
		UmengShareUtil.getInstance().setShareActor(this, userId, userName, item.getTitle(),item.getExcerpt());
		UmengShareUtil.getInstance().timeLinerCreatShareLink(this, item.getID(), item.getLink(), item.getImage(), "article");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share utility can complete flows that returned through this
		// activity.
		UmengShareUtil.getInstance().callback(requestCode, resultCode, data);
	}
	/**
	 * Starts the detail screen with a slide-in animation; showFavorate controls whether the
	 * favorite button and the liner view appear.
	 */
	public static void activityStart(Activity activity,String url,String title,String permission,ChildCareItem item,String type,boolean showFavorate){
		Intent intent=new Intent(activity,ChildCareDetailActvity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("title", title);
		intent.putExtra("item", item);
		intent.putExtra("permission", permission);
		intent.putExtra("type", "news");
		intent.putExtra("showFavorate",showFavorate);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.nux_slide_in_right,R.anim.nux_slide_out_right);
	}
	public static void activityStart(Activity activity,String url,String title,String permission,ChildCareItem item,String type){
		Intent intent=new Intent(activity,ChildCareDetailActvity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("title", title);
		intent.putExtra("item", item);
		intent.putExtra("permission", permission);
		intent.putExtra("type", "news");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.nux_slide_in_right,R.anim.nux_slide_out_right);
	}
	

}
