/*
 * Stand-in for the app's fork of the apmem FlowLayout (org.apmem.tools:layouts): a ViewGroup laying its children
 * out in rows that wrap, which in the feed composer also holds the picked photos (one FeedImageView each, before
 * the "add" tile), listens to their uploads, opens the photo viewer and removes the photos deleted there.
 */
package org.apmem.tools.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.view.FeedImageView;
import com.cylavo.dto.v2.MediaResourceDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlowLayout extends ViewGroup implements FeedImageView.LoadImageInterface {

	/** Told when the last photo has been removed. */
	public interface OnImageDelAllListener {
		void onAllDelFinish();
	}

	/** Most photos a post may carry. */
	private static final int MAX_IMAGES = 9;

	/** Request code under which FeedActivity gets the photos kept in the viewer (its DEL_IMAGE). */
	private static final int DEL_IMAGE = 8;

	private final int spacing;

	private OnImageDelAllListener onImageDelAllListener;

	/** The photo being initialised, and whether it failed while initialising. */
	private FeedImageView initializing;

	private boolean initFailed;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		spacing = (int) (4 * getResources().getDisplayMetrics().density);
	}

	public void setOnImageDelAllListener(OnImageDelAllListener listener) {
		this.onImageDelAllListener = listener;
	}

	/**
	 * Adds the photos of a picker or camera result (extra "pickup_urls", a list of file paths), up to the limit,
	 * each of which starts uploading.
	 *
	 * @param data the result
	 * @param mediaType type of the photos' views ("image")
	 * @param fromCamera whether the photo was just taken: the gallery is told of the new file
	 */
	public void onActivityResult(Intent data, String mediaType, boolean fromCamera) {
		if (data == null || data.getExtras() == null) {
			return;
		}
		Object extra = data.getExtras().get("pickup_urls");
		if (!(extra instanceof List<?>)) {
			return;
		}
		for (Object item : (List<?>) extra) {
			if (isLimit()) {
				break;
			}
			if (!(item instanceof String)) {
				continue;
			}
			String path = (String) item;
			FeedImageView view = new FeedImageView(getContext(), this);
			int addIndex = indexOfChild(addTile());
			addView(view, addIndex < 0 ? getChildCount() : addIndex);
			initializing = view;
			initFailed = false;
			view.init(path, mediaType, false);
			initializing = null;
			if (initFailed || view.getPath() == null) {
				removeView(view);
			} else if (fromCamera) {
				getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
						path))));
			}
		}
		if (!isEmpty()) {
			setVisibility(View.VISIBLE);
		}
		updateAddTile();
	}

	/**
	 * @return whether every photo has finished uploading
	 */
	public boolean isFinishLoad() {
		for (FeedImageView view : images()) {
			if (!view.isFinishLoad()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the uploaded photos, in order
	 */
	public List<MediaResourceDto> getAttachments() {
		List<MediaResourceDto> attachments = new ArrayList<MediaResourceDto>();
		for (FeedImageView view : images()) {
			if (view.getMediaResourceDto() != null) {
				attachments.add(view.getMediaResourceDto());
			}
		}
		return attachments;
	}

	/**
	 * @return whether there is no photo
	 */
	public boolean isEmpty() {
		return images().isEmpty();
	}

	/**
	 * @return whether no more photos may be added
	 */
	public boolean isLimit() {
		return images().size() >= MAX_IMAGES;
	}

	/**
	 * @return number of photos
	 */
	public int getImageAttachmentsSize() {
		return images().size();
	}

	/**
	 * Removes the photos the viewer's delete mode took off (its result "del": the ones whose mark was cleared).
	 *
	 * @param removed paths of the photos taken off
	 */
	public void onDelItem(ArrayList<String> removed) {
		if (removed == null) {
			return;
		}
		Set<String> off = new HashSet<String>();
		for (String path : removed) {
			off.add(normalize(path));
		}
		for (FeedImageView view : images()) {
			if (off.contains(normalize(view.getPath()))) {
				removeView(view);
			}
		}
		afterRemove();
	}

	@Override
	public void onLoadImageFinish(boolean isfinish, MediaResourceDto mediaResourceDto) {
		if (mediaResourceDto == null && initializing != null) {
			initFailed = true;
		}
	}

	@Override
	public void onDelItem(String path, View view) {
		removeView(view);
		afterRemove();
	}

	@Override
	public void onViewItem(String path, View view) {
		if (!(getContext() instanceof Activity)) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		int position = 0;
		for (FeedImageView image : images()) {
			if (image == view) {
				position = paths.size();
			}
			paths.add("file://" + image.getPath());
		}
		ViewPagerActivity.createDelAndStartActivityWithPhotos((Activity) getContext(), paths, position, DEL_IMAGE);
	}

	private void afterRemove() {
		updateAddTile();
		if (isEmpty()) {
			setVisibility(View.GONE);
			if (onImageDelAllListener != null) {
				onImageDelAllListener.onAllDelFinish();
			}
		}
	}

	private void updateAddTile() {
		View add = addTile();
		if (add != null) {
			add.setVisibility(isLimit() ? View.GONE : View.VISIBLE);
		}
	}

	private View addTile() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof FeedImageView
					&& FeedImageView.FeedImageViewType.TYPE_ADD.equals(((FeedImageView) child).getType())) {
				return child;
			}
		}
		return null;
	}

	private List<FeedImageView> images() {
		List<FeedImageView> images = new ArrayList<FeedImageView>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof FeedImageView
					&& !FeedImageView.FeedImageViewType.TYPE_ADD.equals(((FeedImageView) child).getType())) {
				images.add((FeedImageView) child);
			}
		}
		return images;
	}

	private static String normalize(String path) {
		if (path == null) {
			return "";
		}
		String p = path.trim();
		if (p.startsWith("file://")) {
			p = p.substring("file://".length());
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	// ---- layout: children in rows that wrap

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + spacing;
			width = Math.max(width, x - spacing);
			rowHeight = Math.max(rowHeight, h);
		}
		height += rowHeight;
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}
}
