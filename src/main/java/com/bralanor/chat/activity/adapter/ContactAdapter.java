/*
 * Binds a friend list that mixes friend rows with section-title rows to a list whose section
 * header stays pinned at the top. sectionPositions holds the list positions of the title rows, and
 * sectionIndex maps an uppercase pinyin label to the position of its title row. getView inflates
 * one of two layouts depending on the row type, and wires call and chat buttons to the row's
 * friend. As the list scrolls, onScroll hands the first visible position to PinnedHeaderListView;
 * getPinnedHeaderState and configurePinnedHeader use these two structures to decide the header's
 * state and its text.
 */
package com.bralanor.chat.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velriro.city.listviewfilter.IPinnedHeader;
import com.velriro.city.ui.PinnedHeaderListView;
import com.bralanor.chat.activity.ChatActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.UserActivity;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.cylavo.dto.v2.Friend;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
	Context context;
	ArrayList<Friend> friends;
	/**
	 * These are list positions, not indices into a separate list: title rows are Friend entries
	 * inside friends itself.
	 */
	ArrayList<Integer> sectionPositions;
	Map<String, Integer> sectionIndex;
	LayoutInflater inflater;
	/**
	 * Scratch values reused by the pinned-header calculations.
	 */
	int currentSection = 0;
	int nextSection = 0;

	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_EXTRA = 2;

	public ContactAdapter(Context context, ArrayList<Friend> friends, ArrayList<Integer> sectionPositions, Map<String, Integer> sectionIndex) {
		this.context = context;
		this.friends = friends;
		this.sectionPositions = sectionPositions;
		this.sectionIndex = sectionIndex;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	/**
	 * 组名不能点击
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are disabled so they cannot be clicked. contains is a linear scan of
		// sectionPositions.
		if (sectionPositions.contains(position))
			return false;
		else
			return true;

	}

	/**
	 * 这里的   * ViewType的使用说明 
	 * count = 3
	 * getItemViewType    0
	 * getItemViewType    0
	 * getItemViewType    1
	 * 所以说如果会用到两个样式，需要会写ViewType的数目为2
	 */
	@Override
	public int getViewTypeCount() {
		// Two row layouts exist: TYPE_NORMAL and TYPE_SECTION, the only values getItemViewType
		// returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (sectionPositions.contains(position))
			return TYPE_SECTION;
		else
			return TYPE_NORMAL;
	}

	@Override
	public Object getItem(int arg0) {
		return friends.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id comes from the Friend's hashCode, not from its position.
		return friends.get(arg0).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout depends on the row type; on reuse, the list only hands back views of the
			// same type.
			switch (getItemViewType(position)) {
			case TYPE_NORMAL:
				convertView = inflater.inflate(R.layout.hx_contact_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.contact_name);
				break;
			case TYPE_SECTION:
				convertView = inflater.inflate(R.layout.row_view, null);
				holder.textView = (TextView) convertView.findViewById(R.id.row_title);
				break;
			}
			// The title-row layout may not contain these views, in which case they stay null; the
			// null checks below skip them.
			holder.callView = (ImageView) convertView.findViewById(R.id.contact_call);
			holder.mailView = (ImageView) convertView.findViewById(R.id.contact_mail);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.contact_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The white background is reset on every bind.
		convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		Friend friend = friends.get(position);
		String name = friend.getDisplayName();
		holder.textView.setText(name == null ? "" : name);
		if (holder.avatarView != null) {
			ImageLoaderUtil.load(context, friend.getPic(), R.drawable.touxiang_moren, holder.avatarView);
		}
		if (holder.callView != null) {
			// A new listener is made on every bind, so a recycled view always acts on the friend
			// it currently shows.
			holder.callView.setOnClickListener(new ItemClickListener(ItemClickListener.ACTION_CALL, friend));
		}
		if (holder.mailView != null) {
			holder.mailView.setOnClickListener(new ItemClickListener(ItemClickListener.ACTION_MAIL, friend));
			// A canChat value of "1" gets the normal mail icon; any other value gets the
			// alternative icon.
			if ("1".equals(friend.getCanChat())) {
				holder.mailView.setBackgroundResource(R.drawable.hx_contact_mail);
			} else {
				holder.mailView.setBackgroundResource(R.drawable.hx_contact_mail2);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView textView;
		ImageView callView;
		ImageView mailView;
		ImageView avatarView;
	}

	
	/**
	 * Handles one of two actions, call or chat, for the friend captured when the row was bound.
	 */
	class ItemClickListener implements View.OnClickListener {

		public static final int ACTION_CALL = 1;
		public static final int ACTION_MAIL = 2;

		private int action;
		private Friend friend;

		public ItemClickListener(int action, Friend friend) {
			this.action = action;
			this.friend = friend;
		}

		@Override
		public void onClick(View v) {
			switch (action) {
			case ACTION_CALL:
				callPhone();
				break;
			case ACTION_MAIL:
				startChat();
				break;
			}
		}

		public void callPhone() {
			final String mobile = friend.getMobile();
			// An empty number shows a toast; otherwise the user is asked to confirm before
			// dialing.
			if (TextUtils.isEmpty(mobile)) {
				ToastShow.show(context, "电话号为空");
				return;
			}
			DialogUtil.showSelectDailog(context, "是否拨打电话给：" + mobile, "拨号", "呼叫", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// context must be an Activity for this cast; the same holds in startChat.
					UserActivity.Util.callPhone((Activity) context, mobile);
				}
			});
		}

		public void startChat() {
			// Only an explicit "0" blocks chatting; a null or any other value goes ahead.
			if ("0".equals(friend.getCanChat())) {
				ToastShow.show(context, "对方用的不是最新版的童桥，不能私信");
				return;
			}

			String toChatUsername = friend.getId();
			String nick = friend.getDisplayName();
			String chatPic = friend.getPic();
			String deleteStr = context.getResources().getString(R.string.delete);

			// The friend's id is the chat user name, passed along with the display name, the
			// picture and the localized delete label.
			ChatActivity.startActivity((Activity) context, toChatUsername, nick, deleteStr, chatPic);
		}
	}

	// 0: header gone, 1: header visible, 2: header pushed up
	@Override
	public int getPinnedHeaderState(int firstItemIndex) {
		// 0 means the header is hidden, 1 visible and 2 pushed up. Example with title rows at
		// [0,5,9]: first index 4 falls under section 0, the next section is 5 and 4 equals 5-1, so
		// it returns 2. Index 6 returns 1, and index 5 is a title row, so it returns 0.
		if (getCount() == 0 || firstItemIndex < 0) {
			return 0;
		} else if (sectionPositions.indexOf(firstItemIndex) == -1) {
			currentSection = getCurrentSectionPosition(firstItemIndex);
			nextSection = getNextSectionPosition(currentSection);
			if (nextSection != -1 && firstItemIndex == nextSection - 1) {
				return 2;
			} else {
				return 1;
			}

		} else {
			return 0;
		}
	}

	public int getCurrentSectionPosition(int index) {
		// The section comes from the friend's pinyin, uppercased, looked up in sectionIndex.
		String label = friends.get(index).getPinyin().toUpperCase(Locale.getDefault());
		return sectionIndex.get(label);
	}

	public int getNextSectionPosition(int currSectionPos) {
		// Gives the following title row's position. For the last section it gives the section's
		// own position, which never equals firstItemIndex + 1, so there is no push-up.
		int index = sectionPositions.indexOf(currSectionPos);
		int end;
		if (index + 1 < sectionPositions.size()) {
			end = sectionPositions.get(index + 1);
		} else {
			end = sectionPositions.get(index);
		}
		return end;
	}

	@Override
	public void configurePinnedHeader(View header, int firstItemIndex) {
		TextView lSectionHeader = (TextView) header;
		currentSection = getCurrentSectionPosition(firstItemIndex);
		// The header shows the display name of the title row, which holds the section label.
		lSectionHeader.setText(friends.get(currentSection).getDisplayName());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets the first visible position; other list types are
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
