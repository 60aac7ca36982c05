/*
 * Holds a serializable progress snapshot for a media job: the current activity, an optional
 * queuedAhead count and a revision number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaJobProgress(
    @SerialName("activity")
    @Serializable(with = MediaJobActivitySerializer::class)
    val activity: MediaJobActivity,
    @SerialName("queuedAhead")
    @EncodeDefault
    val queuedAhead: Double? = null,
    @SerialName("revision")
    val revision: Long,
)
