/*
 * Common base for server replies. Gson fills _metadata and _tasks from JSON keys spelled like the
 * field names, and subclasses add a typed data field.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class APIResponse implements Serializable {
	public ResponseMetadata _metadata;
	public ArrayList<Tasks> _tasks;

	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}

	public ArrayList<Tasks> getTasks() {
		return _tasks;
	}

	public void setTasks(ArrayList<Tasks> tasks) {
		this._tasks = tasks;
	}
 

}
