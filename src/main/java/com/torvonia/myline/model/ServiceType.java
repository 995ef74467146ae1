/*
 * Parses service type text into enum values, each with a primary name, an alternate name and a
 * dimmed icon drawable. FromString accepts either name, and INVALID is returned for unmatched
 * text.
 */
package com.torvonia.myline.model;

import com.torvonia.myline.R;

public enum ServiceType {
    STATION ("Station", "Train", R.drawable.service_train_dim),
    BUS("Bus", "Coach", R.drawable.service_coach_dim),
    METROPOLITAN("Metropolitan", "Metropolitan", R.drawable.service_metropolitan_dim),
    INVALID("","",0); // this is an 'error' value

    private String mName;
    private String mSecName;
    private int resId;

    ServiceType(String name, String secondName, int id){
        mName = name;
        mSecName = secondName;
        resId = id;
    }

    /**
     * Case-insensitive match on either name, so "coach" gives BUS and "TRAIN" gives STATION. A
     * null argument makes equalsIgnoreCase return false for every constant, so the result is
     * INVALID.
     */
    public static ServiceType FromString(String tp){
        for(ServiceType t : ServiceType.values()){
            if(t.mName.equalsIgnoreCase(tp) || t.mSecName.equalsIgnoreCase(tp)){
                return t;
            }
        }
        return INVALID;
    }

    /**
     * Returns only the primary name, never the alternate one.
     */
    public String getName() {
        return mName;
    }

    public int getResId() {
        return resId;
    }
}
