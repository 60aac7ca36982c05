package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Open enum of montage scenarios, keyed by their raw string. Raw values that match no known
 * scenario are kept as [Unknown] rather than rejected.
 */
@Serializable(with = MediaMontageScenarioSerializer::class)
sealed interface MediaMontageScenario {
    val raw: String

    data object BloggerReel : MediaMontageScenario {
        override val raw = "blogger_reel"
        override fun toString() = "BloggerReel"
    }

    data object BusinessVideo : MediaMontageScenario {
        override val raw = "business_video"
        override fun toString() = "BusinessVideo"
    }

    data class Unknown(override val raw: String) : MediaMontageScenario

    companion object {
        /**
         * Lookup table for `of`. A new scenario must be listed here, or its raw string will come
         * back as Unknown.
         */
        val known: List<MediaMontageScenario> = listOf(BloggerReel, BusinessVideo)
        /**
         * The match is exact and case-sensitive. Any other string becomes Unknown, which keeps it
         * unchanged.
         */
        fun of(raw: String): MediaMontageScenario = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
