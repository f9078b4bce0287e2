/*
 * Shows the result of an API call to the user. If the first task in the response awards points, an
 * animated toast is shown for certain point values. Otherwise the task's message is shown as a
 * plain toast through ToastShow.
 */
package com.cylavo.pay.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bralanor.utils.ToastShow;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.Tasks;
import com.cylavo.pay.view.MyGifView;

public class ToastViewUtil {
    private static void toastView(Context context, int points) {
        if (context == null) {
            return;
        }
        // Only the listed point values produce a toast, and any other positive value shows
        // nothing. The view comes from the layout named "gif", and its view with id "iv" plays the
        // raw resource named "g" plus the value, so 20 points plays "g20".
        if (points == 3 || points == 5 || points == 6
                || points == 10 || points == 12 || points == 15
                || points == 20 || points == 30 || points == 40
                || points == 50 || points == 80 || points == 100
                || points == 120 || points == 200 || points == 5000) {
            View toastRoot = LayoutInflater.from(context).inflate(IdentifierUtil.getInstance().getLayout(context, "gif"), null);
            MyGifView myGifView = (MyGifView) toastRoot.findViewById(IdentifierUtil.getInstance().getID(context, "iv"));
            myGifView.setMovie("g" + points);
            Toast toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastRoot);

            toast.show();
        }
    }

    public static void toastView(Activity context, APIResponse response) {
        if (context == null || response == null) {
            return;
        }
        int points = 0;
        String message = null;
        if (response.getTasks()!=null && response.getTasks().size()>0) {
            // Only the first task counts. Integer.valueOf throws NumberFormatException if
            // getPoints is not numeric.
            points = Integer.valueOf(((Tasks) response.getTasks().get(0)).getPoints());
            message = ((Tasks) response.getTasks().get(0)).getMessage();
        }
        // With no tasks, points stays 0 and message stays null, so null is what reaches ToastShow.
        if (points > 0) {
            toastView(context, points);
        } else {
            ToastShow.show(context, message);
        }
    }
}
