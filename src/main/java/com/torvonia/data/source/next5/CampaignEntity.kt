/*
 * Holds a campaign's name, description, image and information URL as immutable values.
 */
package com.torvonia.data.source.next5

data class CampaignEntity(
    val description: String,
    val image: String,
    val informationUrl: String,
    val name: String
)
