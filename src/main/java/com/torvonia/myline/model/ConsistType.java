/*
 * Lists the kinds of vehicle consist a leg can have, each pairing a display string with a drawable
 * resource, and FromString maps text back to a constant.
 */
package com.torvonia.myline.model;

import com.torvonia.myline.R;

public enum ConsistType {
    COACH("Coach", R.drawable.ic_consist_type_coach),
    LOCO_HAULED("Loco-hauled", R.drawable.ic_consist_type_loco),
    SPRINTER("Sprinter", R.drawable.ic_consist_type_sprinter),
    VLOCITY("VLocity", R.drawable.ic_consist_type_vlocity),
    INVALID("", 0);

    private String type;
    private int resId;

    ConsistType(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    /**
     * Matches the given text against each constant's display string, ignoring case, and returns
     * the first hit. Null or unmatched text yields INVALID.
     */
    public static ConsistType FromString(String type) {
        for (ConsistType consistType : ConsistType.values()) {
            if (consistType.type.equalsIgnoreCase(type)) {
                return consistType;
            }
        }
        return INVALID;
    }

    public String getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }
}
