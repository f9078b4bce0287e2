/*
 * Abstract Serializable base declaring four string getters, first, last, next and previous, which
 * concrete subclasses must implement.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public abstract class EyeResponse implements Serializable {

	public abstract String getLast();

	public abstract String getFirst();

	public abstract String getNext();

	public abstract String getPrevious();

}
