package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Media quota snapshot: remaining credits and videos, the credit cost per second of
 * draft and final output, and the limit that currently blocks new media, if any.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MediaQuotaStatus(
    /** Which limit (if any) blocks new media right now. */
    @SerialName("blocked")
    @EncodeDefault
    @Serializable(with = MediaQuotaLimitSerializer::class)
    val blocked: MediaQuotaLimit? = null,
    @SerialName("creditsLeftThisMonth")
    @EncodeDefault
    val creditsLeftThisMonth: Double? = null,
    @SerialName("creditsLeftToday")
    @EncodeDefault
    val creditsLeftToday: Double? = null,
    @SerialName("creditsPerSecond")
    val creditsPerSecond: Double,
    @SerialName("draftCreditsPerSecond")
    val draftCreditsPerSecond: Double,
    @SerialName("videosLeftForPerson")
    @EncodeDefault
    val videosLeftForPerson: Double? = null,
    @SerialName("videosLeftForTenant")
    @EncodeDefault
    val videosLeftForTenant: Double? = null,
)
