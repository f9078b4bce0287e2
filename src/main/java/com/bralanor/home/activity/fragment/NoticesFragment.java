/*
 * Timeline whose feed is chosen by the "objectType" argument: liked items, friends' posts, or a
 * general timeline filtered by that value. A missing argument becomes an empty string. A returned
 * result can force a reload.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.cylavo.PropertiesConfig;

public class NoticesFragment extends BaseTimeLineFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        String orgId = "";
        if (arguments != null) {
            orgId = arguments.getString("objectType");
            if (orgId == null) {
                // Keeps orgId non-null, so the equals calls in getTimeLineUrl cannot fail on it.
                orgId = "";
            }
        }
        this.orgId = orgId;
    }

    @Override
    protected void setupBackground(LinearLayout header) {
    };
    


    @Override
    protected String getTimeLineUrl() {
        // "likes" gives the API base plus "/me/likes/timeline", and "friends" gives
        // "/me/friends/timeline". Any other value, such as "photo", is appended as-is, giving
        // "/timeline?object=photo"; an empty value gives "/timeline?object=".
        return orgId.equals("likes")?PropertiesConfig.getApiUrl() + "/me/likes/timeline":orgId.equals("friends")?PropertiesConfig.getApiUrl() + "/me/friends/timeline":PropertiesConfig.getApiUrl() + "/timeline?object="+orgId;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK forces a refresh; every other result goes to the
        // superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            forceRefresh();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
