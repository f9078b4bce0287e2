/*
 * Holds the flashlight permission name as a compile-time constant.
 */
package com.qd.videorecorder;

public final class Manifest { 
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
