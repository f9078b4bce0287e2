/*
 * Wraps one MedicineEntrustedDetailData as the data payload of an APIResponse, with a fixed
 * serialVersionUID and plain accessors.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class MedicineEntrustedDetailResonse extends APIResponse {
    private static final long serialVersionUID = 1L;

    private MedicineEntrustedDetailData data;

    public MedicineEntrustedDetailData getData() {
        return data;
    }

    public void setData(MedicineEntrustedDetailData data) {
        this.data = data;
    }
}
