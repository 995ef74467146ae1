/*
 * Immutable event holding one int, favId, assigned only in the constructor.
 */
package com.torvonia.myline.event;

public class RequireUpdateEvent {
    public final int favId;

    public RequireUpdateEvent(int favId) {
        this.favId = favId;
    }
}
