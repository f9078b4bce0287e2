package com.bralanor.home.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择多张图片: 列出手机相册(MediaStore)中的图片, 最多选择 "total" 张, 确定后通过本地广播
 * "com.bralanor.pickupimages" 把选中图片的路径("pickup_urls")发给打开它的页面(结果只走广播).
 */
public class MultiPhotoBucketActivity extends ChatBaseActivity {

	public static final String ACTION_PICKUP_IMAGES = "com.bralanor.pickupimages";
	public static final String PICKUP_URLS = "pickup_urls";

	private GridView photoGrid;
	private TextView emptyView;
	private PhotoAdapter adapter;
	private List<String> photos = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_photo_bucket);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("选择图片");
		total = getIntent().getIntExtra("total", 9);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		emptyView = (TextView) findViewById(R.id.photo_empty);
		adapter = new PhotoAdapter();
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= total) {
					ToastShow.show(MultiPhotoBucketActivity.this, "最多只能选择" + total + "张照片");
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				supportInvalidateOptionsMenu();
			}
		});
		loadPhotos();
	}

	/**
	 * 读取相册中的图片, 最新的在前
	 */
	private void loadPhotos() {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(column);
					if (path != null && new File(path).exists()) {
						photos.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_and_select, menu);
		menu.findItem(R.id.m_ok).setTitle("确定(" + selected.size() + "/" + total + ")");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.m_ok:
			if (selected.isEmpty()) {
				ToastShow.show(this, "请选择图片");
				return true;
			}
			Intent intent = new Intent(ACTION_PICKUP_IMAGES);
			intent.putStringArrayListExtra(PICKUP_URLS, selected);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.multi_photo_item, parent, false);
			}
			String path = photos.get(position);
			ImageLoaderUtil.load(MultiPhotoBucketActivity.this, "file://" + path,
					(ImageView) convertView.findViewById(R.id.photo_image));
			((CheckBox) convertView.findViewById(R.id.photo_check)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
