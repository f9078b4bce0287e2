package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Post;
import com.cyvelix.model.Requester;
import com.cyvelix.model.User;
import com.cyvelix.model.UserField;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把帮助中心（/sdkmobile/...）返回的 JSON 转成实体对象。
 * Keys: user {id, email, name, status, photo, jwttoken, jwt_overdue};
 * request {id, title, description, status, created_at, updated_at};
 * comment {author_name, content, created_at, attachments[]};
 * attachment {name, token, content_url}; ticket field {name, value};
 * post {id, title, content, created_at}. Times may come as Unix seconds or as text.
 */
public class KFSDKEntityBuilder {

	/** Returned by safeInt for a missing value; callers read it as "no next page". */
	public static final int NO_VALUE = -100;

	public static User buildUser(JSONObject object) throws JSONException {
		User user = new User();
		user.setId(safeGet(object, "id"));
		user.setEmail(safeGet(object, "email"));
		user.setName(safeGet(object, "name"));
		user.setStatus(safeGet(object, "status"));
		user.setPhoto(safeGet(object, "photo"));
		user.setJwtToken(safeGet(object, "jwttoken"));
		user.setIsJWTOverdue(object.optBoolean("jwt_overdue", false));
		return user;
	}

	public static Requester buildRequest(JSONObject object) throws JSONException {
		Requester requester = new Requester();
		requester.setId(safeGet(object, "id"));
		requester.setTitle(safeGet(object, "title"));
		requester.setDescription(safeGet(object, "description"));
		requester.setStatus(statusText(safeGet(object, "status")));
		requester.setCreated_at(safeTime(object, "created_at"));
		requester.setUpdated_at(safeGet(object, "updated_at"));
		return requester;
	}

	public static Comment buildComment(JSONObject object) throws JSONException {
		Comment comment = new Comment();
		comment.setAuthor_name(safeGet(object, "author_name"));
		comment.setContent(safeGet(object, "content"));
		comment.setCreated_at(safeTime(object, "created_at"));
		List<Attachment> attachments = new ArrayList<Attachment>();
		JSONArray array = safeArray(object, "attachments");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				attachments.add(buildAttachment(array.getJSONObject(i)));
			}
		}
		comment.setList(attachments);
		return comment;
	}

	public static Attachment buildAttachment(JSONObject object) throws JSONException {
		Attachment attachment = new Attachment();
		attachment.setName(safeGet(object, "name"));
		attachment.setToken(safeGet(object, "token"));
		attachment.setContent_url(safeGet(object, "content_url"));
		return attachment;
	}

	/**
	 * @param array may be null, which gives an empty list
	 */
	public static List<UserField> buildUserFields(JSONArray array) throws JSONException {
		List<UserField> fields = new ArrayList<UserField>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				UserField field = new UserField();
				field.setName(safeGet(object, "name"));
				field.setValue(safeGet(object, "value"));
				fields.add(field);
			}
		}
		return fields;
	}

	public static Post buildPost(JSONObject object) throws JSONException {
		Post post = new Post();
		post.setId(safeGet(object, "id"));
		post.setTitle(safeGet(object, "title"));
		post.setContent(safeGet(object, "content"));
		post.setCreated_at(safeTime(object, "created_at"));
		return post;
	}

	/**
	 * @return the value as text, or null when the object or the key is missing or null
	 */
	public static String safeGet(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return null;
		}
		return object.optString(key);
	}

	/**
	 * @return the number, or NO_VALUE (-100) when it is missing, null or not a number
	 */
	public static int safeInt(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return NO_VALUE;
		}
		return object.optInt(key, NO_VALUE);
	}

	public static JSONObject safeObject(JSONObject object, String key) {
		if (object == null || key == null) {
			return null;
		}
		return object.optJSONObject(key);
	}

	public static JSONArray safeArray(JSONObject object, String key) {
		if (object == null || key == null) {
			return null;
		}
		return object.optJSONArray(key);
	}

	/**
	 * Unix seconds become "yyyy-MM-dd HH:mm"; text is kept as it is.
	 */
	private static String safeTime(JSONObject object, String key) {
		String value = safeGet(object, key);
		if (value != null && value.matches("\\d+")) {
			return Utils.getAllTime(Long.parseLong(value));
		}
		return value;
	}

	/**
	 * The desk's status code (number or name) as the text shown to the user.
	 */
	private static String statusText(String status) {
		if (status == null) {
			return null;
		}
		if ("0".equals(status) || "new".equals(status)) {
			return "尚未受理";
		} else if ("1".equals(status) || "open".equals(status)) {
			return "受理中";
		} else if ("2".equals(status) || "pending".equals(status)) {
			return "等待回复";
		} else if ("3".equals(status) || "solved".equals(status)) {
			return "已解决";
		} else if ("4".equals(status) || "closed".equals(status)) {
			return "已关闭";
		}
		return status;
	}
}
