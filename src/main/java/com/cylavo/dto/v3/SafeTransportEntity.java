/*
 * Serializable type with no fields; its instances carry no data.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A pickup record. */
public class SafeTransportEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
