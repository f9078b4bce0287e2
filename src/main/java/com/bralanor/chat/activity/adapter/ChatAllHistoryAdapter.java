/*
 * Shows the chat conversation list, one row per EMConversation, and lets it be narrowed by a typed
 * prefix. getView works out the row's title in one of two ways: for a group conversation it uses
 * the group's nick, and for a one-to-one chat it uses the peer's nick and picture carried as
 * attributes on the last message. It then adds the unread badge, a preview of the last message
 * built by getMessageText, the time, and a marker for a failed send. ConversationFilter matches
 * the prefix against the peer nick and writes the matches back into the list the adapter shows.
 */
package com.bralanor.chat.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.bralanor.chat.HXUtil;
import com.bralanor.chat.SmileUtils;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private LayoutInflater inflater;
    private ConversationFilter filter;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so publishResults clearing and
     * refilling it changes exactly what getView sees through getItem.
     */
    private List<EMConversation> conversations;
    /**
     * A copy taken once, at construction. Filtering always reads from this copy rather than from
     * the shown list, so an empty prefix brings back every conversation that was present when the
     * adapter was built.
     */
    private List<EMConversation> filteredConversations;
    private Context context;

    public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
        this.conversations = objects;
        this.filteredConversations = new ArrayList<EMConversation>();
        this.filteredConversations.addAll(objects);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_history_item, parent, false);
        }

        // The holder is cached in the view's tag, so the findViewById lookups run only the first
        // time a row view is used.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
        	holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.messageView = (TextView) convertView.findViewById(R.id.message);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.stateView = convertView.findViewById(R.id.msg_state);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}

		// Rows alternate backgrounds by position: even rows get hx_mm_listitem and odd rows the
		// grey one. This is set on every bind because a recycled view can come back at a position
		// of the other parity.
		if(position%2==0){
    		holder.itemLayout.setBackgroundResource(R.drawable.hx_mm_listitem);
    	}else
    		holder.itemLayout.setBackgroundResource(R.drawable.hx_mm_listitem_grey);

        // get conversation
        EMConversation conversation = getItem(position);
        // get userName or groupName
        String userName = conversation.getUserName();
        // if is group
        boolean flag = false;
        // A conversation counts as a group when its user name equals the id of one of the groups
        // from getAllGroups. The scan is linear and stops at the first match; when that group's
        // nick is null, the id is shown instead.
        EMContact contact = null;
        for(EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
        	if(group.getGroupId().equals(userName)) {
        		contact = group;
        		flag = true;
        		break;
        	}
        }

        if(flag) {
        	String nick = contact.getNick();
        	holder.nameView.setText(nick != null ? nick : userName);
        } else {
        	String pic, nick = "";
        	// The peer's data sit on the last message. If the current user's uid, turned into a
        	// string, is the sender, the peer is the recipient and its data are read from
        	// to_pic/to_nick; otherwise they come from from_pic/from_nick.
        	if (conversation.getLastMessage().getFrom().equals(String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid()))) {
        		pic = HXUtil.getMsgAttribute(conversation.getLastMessage(), "to_pic");
        		nick = HXUtil.getMsgAttribute(conversation.getLastMessage(), "to_nick");
        	} else {
        		pic = HXUtil.getMsgAttribute(conversation.getLastMessage(), "from_pic");
        		nick = HXUtil.getMsgAttribute(conversation.getLastMessage(), "from_nick");
        	}
        	// The default avatar is set first so that a recycled row does not keep the previous
        	// row's image. ImageLoaderUtil is then handed the peer's picture with touxiang_moren
        	// as its default resource.
        	holder.avatarView.setImageResource(R.drawable.default_avatar);
    		ImageLoaderUtil.load(context, pic, R.drawable.touxiang_moren, holder.avatarView);

            if (userName.equals("item_new_friends")) {
                holder.nameView.setText("申请与通知");
            } else if (userName.equals("item_groups")) {
                holder.nameView.setText("群聊");
            }
            // The name that ends up displayed is the nick when it is non-empty, otherwise the raw
            // user name.
            holder.nameView.setText(TextUtils.isEmpty(nick) ? userName : nick);
        }

        // The badge is made INVISIBLE rather than GONE, so it keeps its space in the row layout.
        if (conversation.getUnreadMsgCount() > 0) {
            // 显示与此用户的消息未读数
            holder.unreadView.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }

        if (conversation.getMsgCount() != 0) {
            EMMessage lastMessage = conversation.getLastMessage();
			// The preview text comes from getMessageText and then goes through SmileUtils to get
			// emoji markup. The time is formatted by the library's DateUtils from the message's
			// millisecond timestamp.
			holder.messageView.setText(SmileUtils.getSmiledText(getContext(), getMessageText(lastMessage,getContext())));
            holder.timeView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // The failure marker shows only for a message this user sent whose status is FAIL; a
            // received message never shows it.
            if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
    /*
     * 获得消息文本
     */
	private String getMessageText(EMMessage lastMessage, Context mContext) {
		// Turns the last message into one line of preview text. Most types get a localized label;
		// images add the file name and text messages show their body. An unrecognized type is
		// logged to stderr and gives an empty string.
		String ret = "";
		EMMessage.Type ylMsgType = lastMessage.getType();
		switch (ylMsgType) {
		case LOCATION: // 位置消息
			// A received location is formatted with the sender's id filled into location_recv; a
			// sent location shows just the location_prefix string.
			ret = lastMessage.direct == EMMessage.Direct.RECEIVE ? String.format(getString2(mContext,R.string.location_recv),
					lastMessage.getFrom()) :getString2(mContext,R.string.location_prefix);
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) lastMessage.getBody();
			ret = getString2(mContext,R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			ret = getString2(mContext,R.string.voice);
			break;
		case VIDEO: // 视频消息
			ret = getString2(mContext,R.string.video);
			break;
		case TXT: // 文本消息
			// A text message flagged with the boolean attribute is_voice_call (false when absent)
			// gets the voice_call label in front of its body.
			if (!lastMessage.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) lastMessage.getBody();
				ret = txtBody.getMessage();
			} else {
				TextMessageBody voiceCallText = (TextMessageBody) lastMessage.getBody();
				ret = getString2(mContext,R.string.voice_call) + voiceCallText.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			ret = getString2(mContext,R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return ret;
	}
	 
	/**
	 * Looks up a string resource through the given context.
	 */
	String getString2(Context context , int resId){
		return context.getResources().getString(resId);
	}

    @Override
    public Filter getFilter() {
        // The filter is created lazily, once, and reused on every later call.
        if (filter == null) {
            filter = new ConversationFilter(conversations);
        }
        return filter;
    }

    private class ConversationFilter extends Filter {
        List<EMConversation> mOriginalValues = null;

        public ConversationFilter(List<EMConversation> mList) {
            mOriginalValues = mList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // This replaces a null list with an empty one; matching itself always iterates
            // filteredConversations.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<EMConversation>();
            }
            // An empty or null prefix returns the whole construction-time snapshot.
            if (prefix == null || prefix.length() == 0) {
                results.values = filteredConversations;
                results.count = filteredConversations.size();
            } else {
                String prefixString = prefix.toString();
                final int count = filteredConversations.size();
                final ArrayList<EMConversation> newValues = new ArrayList<EMConversation>();

                for (int i = 0; i < count; i++) {
                    final EMConversation value = filteredConversations.get(i);
                    String userName = "";
                    // The nick that gets matched is picked by the same sender test getView uses,
                    // so the text being filtered is the peer's nick.
                    if (value.getLastMessage().getFrom().equals(String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid()))) {
                    	userName = HXUtil.getMsgAttribute(value.getLastMessage(), "to_nick");
        			} else {
        				userName = HXUtil.getMsgAttribute(value.getLastMessage(), "from_nick");
        			}

                    // First match against the whole, non-splitted value
                    if (userName.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = userName.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with
                        // space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced in place. With at least one match the view is told the
            // data changed; with none it is invalidated.
            conversations.clear();
            conversations.addAll((List<EMConversation>) results.values);

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Caches the row's child views so each bind can skip findViewById.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView unreadView;
        TextView messageView;
        TextView timeView;
        ImageView avatarView;
        View stateView;
        RelativeLayout itemLayout;
    }
}
