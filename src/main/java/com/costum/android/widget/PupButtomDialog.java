/*
 * Full-screen popup menu with a dimmed background that shows one button per label, a trailing
 * cancel button and an optional message. Each button carries its index as a tag, and onClick
 * passes that index, the popup and the view to the PupEvent callback, which decides what to do,
 * including dismissing. Releasing a touch above the button column dismisses the popup.
 */
package com.costum.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralanor.home.R;

public class PupButtomDialog extends PopupWindow implements View.OnClickListener{

	public PupButtomDialog(String[] labels, Context mContext,
			PupEvent event) {
		// Passes a null message, so the message text view keeps its layout-defined state.
		this(mContext, labels, event, null);
	}
	
	public PupButtomDialog(Context mContext, String[] labels,
			PupEvent event,String message) {
		super(mContext);
		this.mEvent = event;
		
		init(labels, mContext, event,message);
		
		
	}


	private void init(String[] labels, Context mContext,
			PupEvent event,String message) {


		LinearLayout menuView = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cpopupwindow_layout, null);

		LinearLayout lin = (LinearLayout) menuView
				.findViewById(R.id.pop_layout);
		
		
		// Label buttons get tags 0 to labels.length - 1, matching their index in labels.
		for(int i =0; i <  labels.length; i++)
		{
			lin.addView(createBotton(mContext,lin,labels[i],i));
		}
		
		// Cancel gets position labels.length, for example 3 when there are three labels; it does
		// not dismiss the popup itself, so the callback must handle that position.
		lin.addView(createCancelBotton(mContext, lin, "取消", labels.length));
		
		if(!TextUtils.isEmpty(message))
		{
			TextView mTextView = (TextView) menuView.findViewById(R.id.pop_message);
			mTextView.setText(message);
			mTextView.setVisibility(View.VISIBLE);
		}

		
		setContentView(menuView);
		// 设置SelectPicPopupWindow的View
		// 设置SelectPicPopupWindow弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x55000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		setBackgroundDrawable(dw);
		
		
		menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// lin is the pop_layout view itself, so this is its top edge in menuView
				// coordinates, the same space as event.getY; an ACTION_UP above it clears the dim
				// background and dismisses.
				int height = lin.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						ColorDrawable dw = new ColorDrawable(0x00000000);
						// 设置SelectPicPopupWindow弹出窗体的背景
						setBackgroundDrawable(dw);
						dismiss();
					}
				}
				// Returning true consumes every touch on the menu view.
				return true;
			}
		});
		
	}
	
	private Button createBotton(Context mContext,ViewGroup with,String labelStr,int i )
	{
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		Button view = (Button) mInflater.inflate(R.layout.cpup_menu_button, with, false);
		view.setText(labelStr);
		view.setTag(i);
		view.setTextColor(0x88006dd9);
		view.setOnClickListener(this);
		return view;
	}
	
	private Button createCancelBotton(Context mContext,ViewGroup with,String labelStr,int i )
	{
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		Button view = (Button) mInflater.inflate(R.layout.cpup_menu_button, with, false);
		view.setText(labelStr);
		view.setTextColor(0x88006dd9);
		view.setTag(i);
		view.setOnClickListener(this);
		return view;
	}
	
	public static interface PupEvent
	{
		public void itemOnClick(PupButtomDialog pupWindows,View v,int position);
	}
	
	private PupEvent mEvent;

	@Override
	public void onClick(View v) {
		// Both button factories set an Integer tag, so this cast holds for every view this
		// listener is attached to.
		int position = (Integer) v.getTag();
				mEvent.itemOnClick(this,v, position);
	}

	

	
}
