/*
 * Shows a baby's attendance status as a text label on a colored circle background, choosing both
 * from an integer status code.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralanor.home.R;

public class BabyAttendanceStatusTextView extends TextView {
    public BabyAttendanceStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setBabyAttendanceStatus(int status) {
        int stringID = R.string.safe_state_normal;
        int backgroundResID = R.drawable.ic_safetransport_greencirle;
        // Status 0 gives the punch text on red and 2 gives the leave text on orange; any other
        // value, such as 1, keeps the normal text on green.
        switch (status) {
        case 0:
            stringID = R.string.safe_state_punch;
            backgroundResID = R.drawable.ic_safetransport_redcircle;
            break;
        case 2:
            stringID = R.string.safe_state_leave;
            backgroundResID = R.drawable.ic_safetransport_orangecircle;
            break;
        }
        setBackgroundResource(backgroundResID);
        setText(stringID);
    }
}
