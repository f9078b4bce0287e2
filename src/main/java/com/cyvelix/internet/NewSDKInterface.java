/*
 * Builds the HTTPS endpoint addresses from fixed templates without sending anything. Each method
 * formats one template, putting the help address from the stored UserInfo in slot %1$s. Templates
 * that have a slot %2$s also take a ticket, category, forum or post id, or a search query. Every
 * call reads SDKPreference.getUserInfo, so if that returns null the call throws
 * NullPointerException.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.utils.SDKPreference;

public class NewSDKInterface {
	
	/**
	 * Slot 1 takes the help address, so with address H a template becomes the https scheme, then
	 * H, then the template's path.
	 */
	private static final String HOST_FORMAT = "https://%1$s";
	
	// --------------------------------------我的工单--------------------------------------
	private static final String ORDER_LIST_URL = HOST_FORMAT + "/sdkmobile/requests/list?";
	private static final String CREATE_ORDER_URL = HOST_FORMAT + "/sdkmobile/requests/create";
	private static final String REPLY_ORDER_URL = HOST_FORMAT + "/sdkmobile/requests/update";
	/**
	 * Search and comment templates insert the second format argument after the = sign exactly as
	 * passed.
	 */
	private static final String SEARCH_ORDER_URL = HOST_FORMAT + "/sdkmobile/requests/search?query=%2$s";
	private static final String ORDER_COMMENTS_URL = HOST_FORMAT + "/sdkmobile/requests/comments?ticket_id=%2$s";
	// -------------------------------------我的工单--------------------------------------

	//---------------------------------------文档相关-----------------------------------------------
	private static final String CATEGORIES_LIST_URL = HOST_FORMAT + "/sdkmobile/categories/list?";
	/**
	 * List templates end in ? so callers can append their own query pairs, as
	 * NetCloud.getCustomField does with appid and jwttoken.
	 */
	private static final String FORUMS_LIST_URL = HOST_FORMAT + "/sdkmobile/forums/list?";
	/**
	 * The id templates each carry one query key, category_id, forum_id or post_id, filled from
	 * slot 2.
	 */
	private static final String CATEGORY_FORUMS_URL = HOST_FORMAT + "/sdkmobile/categories/forums?category_id=%2$s";
	private static final String FORUM_POSTS_URL = HOST_FORMAT + "/sdkmobile/forums/posts?forum_id=%2$s";
	private static final String POSTS_LIST_URL = HOST_FORMAT + "/sdkmobile/posts/list?";
	private static final String POST_VIEW_URL = HOST_FORMAT + "/sdkmobile/posts/view?post_id=%2$s";
	private static final String ATTACHMENT_CREATE_URL = HOST_FORMAT + "/sdkmobile/attachments/create";
	//---------------------------------------文档相关-----------------------------------------------

	//----------------------------------------Init对象------------------------------------
	private static final String USER_URL = HOST_FORMAT+"/sdkmobile/init/user";
	/**
	 * NetCloud.getUserInfo chooses between this and USER_URL by whether a non-blank password is
	 * stored.
	 */
	private static final String USER_WITHOUT_PASSWORD_URL = HOST_FORMAT+"/sdkmobile/init/UserWithoutPassword";
	/**
	 * Fetched by NetCloud.getTitle, which stores setting.name as the title.
	 */
	private static final String SETTING_URL = HOST_FORMAT+"/sdkmobile/init/setting";
	private static final String POST_SEARCH_URL = HOST_FORMAT + "/sdkmobile/posts/search?query=%2$s";
	/**
	 * Used by NetCloud.savePushToken and deletePushToken, which send the device token, app id and
	 * JWT.
	 */
	private static final String SAVE_TOKEN_URL = HOST_FORMAT + "/sdkmobile/init/EndUserSaveToken";
	private static final String DELETE_TOKEN_URL = HOST_FORMAT + "/sdkmobile/init/EndUserDelToken";
	/**
	 * Ends in ? because NetCloud.getCustomField appends appid and jwttoken itself.
	 */
	private static final String CUSTOMER_FIELDS_URL = HOST_FORMAT + "/sdkmobile/ticketFields/active?";
	//--------------获取我的工单属性----------------------------------
	private static final String ORDER_VIEW_URL = HOST_FORMAT + "/sdkmobile/requests/view?ticket_id=%2$s";
	
	/***
	 * 获取工单属性
	 * @param context
	 * @return
	 */
	public static final String getOrderAttribute(Context context, String ticketId){
		// Positional specifiers fix which argument fills which slot. For ticket id 42 the path
		// ends in requests/view?ticket_id=42.
		return String.format(ORDER_VIEW_URL,SDKPreference.getUserInfo(context).getHelpAddress(),ticketId);
	}
	
	/**
	 * 获取自定义字段信息
	 * @return
	 */
	public static final String getCustomerField(Context context) {
		// Returned with the trailing ? still open, ready for query pairs.
		return String.format(CUSTOMER_FIELDS_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	/**
	 * notification token
	 * @return
	 */
	public static String saveToken(Context context) {
		// Both token addresses take only the help address; the token itself travels in the request
		// parameters.
		return String.format(SAVE_TOKEN_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	
	public static String deleteToken(Context context) {
		return String.format(DELETE_TOKEN_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	
	public static String getSearchDocument(String query, Context context){
		// The method takes the query first, but the format call passes the help address first,
		// matching slots 1 and 2.
		return String.format(POST_SEARCH_URL,SDKPreference.getUserInfo(context).getHelpAddress(), query);
	}

	/**
	 * 获取工单列表
	 * @return
	 */
	public static String getOrderList(Context context) {
		return String.format(ORDER_LIST_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	
	/**
	 * 创建工单
	 * @return
	 */
	public static String createOrder(Context context) {
		return String.format(CREATE_ORDER_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	
	/**
	 * 回复工单
	 * @return
	 */
	public static String replyOrder(Context context) {	
		return String.format(REPLY_ORDER_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	
	/**
	 * 搜索工单
	 * @return
	 */
	public static String searchOrder(String query, Context context) {
		// Same order as getSearchDocument: the help address fills slot 1 and the query fills slot
		// 2.
		return String.format(SEARCH_ORDER_URL,SDKPreference.getUserInfo(context).getHelpAddress(), query);
	}
	
	/**
	 * 根据requestId获取工单回复详情
	 * @return
	 */
	public static String getOrderReplyDetail(String requestId, Context context) {
		// requestId fills the ticket_id value in slot 2.
		return String.format(ORDER_COMMENTS_URL,SDKPreference.getUserInfo(context).getHelpAddress(), requestId);
	}

	//---------------------------------------文档相关接口-----------------------------------------------
	/**
	 * 获取文档分类列表
	 * @param context
	 * @return
	 */
	public static String getOrderCategoriesList(Context context) {
		return String.format(CATEGORIES_LIST_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static String getOrderForumsList(Context context) {
		return String.format(FORUMS_LIST_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static String getOrderForumsById(String categoryId, Context context) {
		// The category id fills slot 2; for id 7 the path ends in categories/forums?category_id=7.
		return String.format(CATEGORY_FORUMS_URL,SDKPreference.getUserInfo(context).getHelpAddress(), categoryId);
	}
	public static String getOrderPostById(String forumId, Context context) {
		// The forum id fills the forum_id value in slot 2.
		return String.format(FORUM_POSTS_URL,SDKPreference.getUserInfo(context).getHelpAddress(), forumId);
	}
	public static String getAllPostsList(Context context) {
		return String.format(POSTS_LIST_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static String getPostDetail(String postId, Context context) {
		// The post id fills the post_id value in slot 2.
		return String.format(POST_VIEW_URL,SDKPreference.getUserInfo(context).getHelpAddress(), postId);
	}
	public static String uploadAttachment(Context context) {
		// A fixed path with no id; only the help address varies.
		return String.format(ATTACHMENT_CREATE_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static final String getUser(Context context) {
		// Only the path differs from getUserWithOutPW; NetCloud.getUserInfo picks one by whether a
		// password is stored.
		return String.format(USER_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static final String getUserSetting(Context context)
	{
		// Takes no id; NetCloud.getTitle posts the app id, email and any password to this address.
		return String.format(SETTING_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
	public static final String getUserWithOutPW(Context context)
	{
		return String.format(USER_WITHOUT_PASSWORD_URL,SDKPreference.getUserInfo(context).getHelpAddress());
	}
}
