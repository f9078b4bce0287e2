/*
 * Wraps a list of MedicineEntrustedResponseData summaries as the data payload of an APIResponse,
 * through plain get and set accessors.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

import java.util.List;

public class MedicineEntrustedResponse extends APIResponse {
    private List<MedicineEntrustedResponseData> data;

    public List<MedicineEntrustedResponseData> getData() {
        return data;
    }

    public void setData(List<MedicineEntrustedResponseData> data) {
        this.data = data;
    }
}
