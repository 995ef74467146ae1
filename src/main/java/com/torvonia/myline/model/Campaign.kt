package com.torvonia.myline.model

import java.io.Serializable

/*
    A [Serializable] data class describing a campaign.
 */
data class Campaign(
    val description: String,
    val image: String,
    val informationUrl: String,
    val name: String
) : Serializable
