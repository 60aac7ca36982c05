package life.lifeos.core.artifacts

import kotlinx.serialization.Serializable

/** Format facts for an artifact — null where they don't apply. */
@Serializable
data class MediaFacts(
    /** Seconds — voice / audio / video. */
    val duration: Double? = null,
)
