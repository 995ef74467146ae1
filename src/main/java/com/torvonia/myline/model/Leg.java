/*
 * Describes one leg of a journey: its vehicle consist, accessibility and bike spaces,
 * cancellation, and an optional campaign. Leg.map converts the feed entity. The two consist
 * methods decide what consist detail may be shown. Coach legs always show consist info but report
 * a count of 0. Other legs show the info, and report their count, only when the data is live.
 */
package com.torvonia.myline.model;

import com.torvonia.data.source.next5.LegEntity;

import java.io.Serializable;

public class Leg implements Serializable {
    public final String id;
    public final ConsistType consistType;
    public final String consistVehicles;
    public final boolean isLiveConsistInfo;
    /**
     * Private so that reads go through getConsistCount, which applies the coach and live-data
     * rules.
     */
    private final int consistCount;
    public final boolean isAccessibilityAvailable;
    public final int accessibilityCount;
    public final boolean isBikeSpaceAvailable;
    public final int bikeSpaceCount;
    public final boolean isCancelled;
    public final Campaign campaign;

    public Leg(String id, String consistType, String consistVehicles, boolean isLiveConsistInfo, int consistCount,
               boolean isAccessibilityAvailable, int accessibilityCount, boolean isBikeSpaceAvailable, int bikeSpaceCount,
               boolean isCancelled, Campaign campaign) {
        this.id = id;
        // Feed text is matched ignoring case, and unknown or null text becomes INVALID.
        this.consistType = ConsistType.FromString(consistType);
        this.consistVehicles = consistVehicles;
        this.isLiveConsistInfo = isLiveConsistInfo;
        this.accessibilityCount = accessibilityCount;
        this.bikeSpaceCount = bikeSpaceCount;
        this.isAccessibilityAvailable = isAccessibilityAvailable;
        this.isBikeSpaceAvailable = isBikeSpaceAvailable;
        this.isCancelled = isCancelled;
        this.consistCount = consistCount;
        this.campaign = campaign;
    }

    public int getConsistCount() {
        // For example, a live Sprinter leg with count 3 returns 3, and the same leg without live
        // data returns 0.
        if (this.consistType == ConsistType.COACH) return 0;
        return isLiveConsistInfo ? consistCount : 0;
    }

    public boolean shouldShowConsistInfo() {
        return this.consistType == ConsistType.COACH || isLiveConsistInfo;
    }
    /**
     * A Campaign is built from the entity's campaign only when one is present; otherwise the leg's
     * campaign is null.
     */
    public static Leg map(LegEntity legEntity) {
        return new Leg(
                legEntity.getId(),
                legEntity.getConsistType(),
                legEntity.getConsistVehicles(),
                legEntity.isLiveConsistInfo(),
                legEntity.getConsistCount(),
                legEntity.isAccessibilityAvailable(),
                legEntity.getAccessibilitySpaceCount(),
                legEntity.isBikeSpacesAvailable(),
                legEntity.getBikeSpaceCount(),
                legEntity.isCancelled(),
                legEntity.getCampaignEntity() != null ?
                        new Campaign(legEntity.getCampaignEntity().getDescription(),
                                legEntity.getCampaignEntity().getImage(),
                                legEntity.getCampaignEntity().getInformationUrl(),
                                legEntity.getCampaignEntity().getName()) : null);
    }
}
