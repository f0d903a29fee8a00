/*
 * Gson model holding four article lists, each read from a hyphenated JSON key and all parsed as
 * DailyPicks items.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

data class AllContent(
    @SerializedName("daily-picks")
    val dailyPicks: List<DailyPicks>,
    @SerializedName("event-previews")
    val eventPreviews: List<DailyPicks>,
    @SerializedName("latent-diaries")
    val latentDiaries: List<DailyPicks>,
    @SerializedName("thematic-analyses")
    val thematicAnalyses: List<DailyPicks>
)
