/*
 * Fieldless serializable type; an instance holds no state of its own.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** An attendance record. */
public class SecurityEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
