/*
 * Stand-in for the kf5 support SDK's KF5RequestQueue: hands on to a queue of the served Volley
 * (com.android.volley.RequestQueue), made by KF5Volley.newRequestQueue.
 */
package com.kf5.support.async.http.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class KF5RequestQueue {

	private final RequestQueue queue;

	public KF5RequestQueue(RequestQueue queue) {
		this.queue = queue;
	}

	/** Queues the request; its callbacks arrive on the main thread. */
	public <T> Request<T> add(Request<T> request) {
		return queue.add(request);
	}

	/** Cancels every queued request whose tag equals the given one. */
	public void cancelAll(Object tag) {
		queue.cancelAll(tag);
	}

	/** Stops the queue's dispatcher threads. */
	public void stop() {
		queue.stop();
	}
}
