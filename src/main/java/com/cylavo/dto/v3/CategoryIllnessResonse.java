/*
 * Wraps a list of CategoryIllness items as the data payload of an APIResponse, with a fixed
 * serialVersionUID and plain accessors.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

import java.util.List;

public class CategoryIllnessResonse extends APIResponse {
    private static final long serialVersionUID = 1L;

    private List<CategoryIllness> data;

    public List<CategoryIllness> getData() {
        return data;
    }

    public void setData(List<CategoryIllness> data) {
        this.data = data;
    }
}
