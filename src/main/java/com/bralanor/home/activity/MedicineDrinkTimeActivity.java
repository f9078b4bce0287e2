package com.bralanor.home.activity;

import com.bralanor.chat.activity.ChatBaseActivity;

/**
 * Not written yet: a bare screen so that the screens that start it compile (see README).
 */
public class MedicineDrinkTimeActivity extends ChatBaseActivity {
}
