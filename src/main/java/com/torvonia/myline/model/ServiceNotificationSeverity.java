/*
 * Maps integer severity codes to levels, each carrying the drawable used as its message icon, with
 * INVALID standing for any unknown code.
 */
package com.torvonia.myline.model;

import com.torvonia.myline.R;

public enum ServiceNotificationSeverity {

    INFORMATION (3, R.drawable.ic_service_message_info),
    WARNING     (2, R.drawable.ic_service_message_warning),
    CRITICAL    (1, R.drawable.ic_service_message_critical),
    /**
     * A resId of 0 is never a valid Android resource id, so INVALID has no icon.
     */
    INVALID     (0, 0);
    private int code;
    private int resId;

    ServiceNotificationSeverity(int code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    /**
     * Linear scan over values(). For example, 2 returns WARNING, while 7 matches nothing and falls
     * through to INVALID.
     */
    public static ServiceNotificationSeverity FromCode(int code){
        for (ServiceNotificationSeverity s : ServiceNotificationSeverity.values()){
            if(s.code == code) return s;
        }
        return INVALID;
    }

    public int getResId() {
        return resId;
    }
}
