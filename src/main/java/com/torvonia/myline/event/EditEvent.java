/*
 * Immutable event carrying a single int, favId, set at construction.
 */
package com.torvonia.myline.event;

public class EditEvent {
    public final int favId;

    public EditEvent(int favId) {
        this.favId = favId;
    }

}
