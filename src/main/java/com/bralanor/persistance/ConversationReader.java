/*
 * Reads cached conversation rows through a DatabaseReader and turns each row into a
 * HomeResponseData. Each public method fetches a cursor for a limited set, for all rows, or for
 * one user's tab. It passes the cursor to a row-to-object loop, closes the cursor and returns the
 * list. The tab variant filters a second time in Java, dropping any row whose tab column differs
 * from the requested tab. Column names come from ConversationProvider.Conversation, so they must
 * match what ConversationWriter stores.
 */
package com.bralanor.persistance;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bralanor.provider.ConversationProvider;
import com.cylavo.dto.v2.HomeResponseData;

import java.util.ArrayList;
import java.util.List;

public class ConversationReader {
	public static final String TABLE_CONVERSATION = "conversation";
	
    private final DatabaseReader reader;

    public ConversationReader(DatabaseReader reader) {
        this.reader = reader;
    }
    
    /**
     * Returns the rows given by DatabaseReader.getLimited, at most limit of them. The cursor is
     * closed here after copying, so callers get a detached list.
     */
    public List<HomeResponseData> getLimitedNumberOfConversations(int limit) {
        Cursor cursor = reader.getLimited(TABLE_CONVERSATION, limit);
        List<HomeResponseData> conversations = cursorToList(cursor);
        cursor.close();
        return conversations;
    }
    
    public List<HomeResponseData> getAll( ) {
        Cursor cursor = reader.getAllFrom(TABLE_CONVERSATION);
        List<HomeResponseData> conversations = cursorToList(cursor);
        cursor.close();
        return conversations;
    }
    
    /**
     * Returns null, not an empty list, when either argument is null or empty, so callers must
     * check for null. Otherwise it returns that user's rows for the tab, which may be an empty
     * list.
     */
    public List<HomeResponseData> getTab( String tab,String userFrom) {
    	Cursor cursor = null;
    	if(!TextUtils.isEmpty(userFrom) && !TextUtils.isEmpty(tab)){
        
        // The arguments go in the order table, user, tab, which is the reverse of this method's
        // own parameters.
        cursor= reader.getTab(TABLE_CONVERSATION, userFrom, tab);
        List<HomeResponseData> conversations = cursorToTabList(tab,cursor);
      
        if(cursor!=null)
        cursor.close();
        return conversations;
        }else{
        	return null;
        }
    }

    /**
     * Walks the cursor from the first row. An empty cursor is logged and yields an empty list
     * rather than null.
     */
    private List<HomeResponseData> cursorToList(Cursor cursor) {
        List<HomeResponseData> conversation = new ArrayList<HomeResponseData>();

        if (cursor.moveToFirst()) {
            do {
            	HomeResponseData conv = toHomeData(cursor);
                 
            		conversation.add(conv);
                 } while (cursor.moveToNext());
        } else {
            Log.e("","No data in the cursor.");
        }

        return conversation;
    }
    
    /**
     * Works like cursorToList, but a null cursor yields an empty list and rejected rows are
     * skipped. For example, with tab "recent", a row whose tab column holds "archived" comes back
     * null from toHomeDataForTab and is left out.
     */
    private List<HomeResponseData> cursorToTabList(String tab, Cursor cursor) {
        List<HomeResponseData> conversation = new ArrayList<HomeResponseData>();
        if(cursor!=null){
        if (cursor.moveToFirst()) {
            do {      
            	 HomeResponseData conv = toHomeDataForTab(tab, cursor) ;
            	 if(conv!=null){
            		 conversation.add(conv);
                 }
            } while (cursor.moveToNext());
        } else {
             Log.e("","No data in the cursor.");
        }
       
        }
        return conversation;
    }
    
   
    
    /**
     * Looks up each column by name with getColumnIndexOrThrow, which throws
     * IllegalArgumentException if the cursor lacks that column. Every value is read as a string,
     * including the unread count.
     */
    private HomeResponseData toHomeData(Cursor cursor) {
    	
    	cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_TAB));
    	String id=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_ID));
        String pic=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PIC));
        String display_name=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_DISPLAY_NAME));
        String target=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_TARGET));
        String parameters=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PARAM));
        String permission=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PERMISSION));
        String newmsgcount=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_UNREAD_COUNT));
        String msg_id=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_ID));
        String msg_content=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_TEXT));
        String msg_date=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_DATE));
     
    	// The constructor arguments are positional and all are strings, so swapping two of them
    	// compiles but mislabels data.
    	return new HomeResponseData(id,pic,display_name,target,parameters,permission,newmsgcount,msg_id,msg_content,msg_date);
    }
    
    private HomeResponseData toHomeDataForTab(String realTab,Cursor cursor) {
    	HomeResponseData newdata=null;
    	 String tab = cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_TAB));
    	 // Compares the stored tab with the requested one by exact, case-sensitive string
    	 // equality.
    	 if(tab.equals(realTab)){
         String id=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_ID));
         String pic=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PIC));
         String display_name=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_DISPLAY_NAME));
         String target=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_TARGET));
         String parameters=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PARAM));
         String permission=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_PERMISSION));
         String newmsgcount=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_UNREAD_COUNT));
         String msg_id=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_ID));
         String msg_content=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_TEXT));
         String msg_date=cursor.getString(cursor.getColumnIndexOrThrow(ConversationProvider.Conversation.COL_LAST_MESSAGE_DATE));
      
     	newdata= new HomeResponseData(id,pic,display_name,target,parameters,permission,newmsgcount,msg_id,msg_content,msg_date);
     	 }
     	return newdata;
    }
}
