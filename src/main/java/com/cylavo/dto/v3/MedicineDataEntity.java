package com.cylavo.dto.v3;

import java.io.Serializable;

/** A medicine entrusting record. */
public class MedicineDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
