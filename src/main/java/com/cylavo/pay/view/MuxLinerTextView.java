/*
 * A TextView that right-aligns its text while it fits on one line and left-aligns it once it
 * wraps. Alignment is checked again after every text change.
 */
package com.cylavo.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MuxLinerTextView extends TextView {
    public MuxLinerTextView(Context context) {
        super(context);
        initView();
    }

    public MuxLinerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The listener is added after the super constructor runs, so text set from XML attributes
        // does not trigger it.
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
                    public void onTextChanged(CharSequence s, int start, int before,int count) {
                        // getLineCount is 0 before the view has a layout, which takes the else
                        // branch and gives right alignment.
                        if (getLineCount()>1) {
                            setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                        }else {
                            setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                        }
            }
        });
    }

}
