package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.costum.android.widget.NoneScrollGridView;

/**
 * 不滚动、按内容全部展开的 GridView（放在列表项中显示附件）。
 * The measuring is that of the app's NoneScrollGridView; this name is the one the help-centre
 * layouts and adapters use.
 */
public class NoScrollGridView extends NoneScrollGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
