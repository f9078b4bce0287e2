package com.cylavo.network;

/**
 * The home header's calls: the count of new messages and the daily points task.
 */
public class V3Api {

	static final String NEW_MESSAGES = "/me/messages/new";
	static final String POINTS_TASK = "/me/pointstask";

	private V3Api() {
	}

	/** @return NewMessageResponseEntity JSON */
	public static String getNewMessages(String token) {
		return CylaVoRestClient.get(NEW_MESSAGES, token);
	}

	/**
	 * One page of the new messages, newest first.
	 *
	 * @param last the _lastId of the page before, or "" for the first page
	 * @return NewMessageResponseEntity JSON
	 */
	public static String getNewMessages(String token, String last, int size) {
		return CylaVoRestClient.get(NEW_MESSAGES + "?last=" + last + "&size=" + size, token);
	}

	/** @return PointstaskResponse JSON: today's tasks, how many are passed, whether they were read */
	public static String getPointTask(String token) {
		return CylaVoRestClient.get(POINTS_TASK, token);
	}

	/** Reports that the user opened today's points task. */
	public static String postPointTask(String token) {
		return CylaVoRestClient.postWithToken(POINTS_TASK, token);
	}
}
