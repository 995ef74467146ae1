/*
 * Immutable event carrying one JourneyWithDetail reference, fixed when constructed.
 */
package com.torvonia.myline.event;

import com.torvonia.myline.model.JourneyWithDetail;

public class JourneyDetailEvent {

    public final JourneyWithDetail journey;

    public JourneyDetailEvent(JourneyWithDetail journey) {
        this.journey = journey;
    }
}
