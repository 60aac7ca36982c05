/*
 * Carries one person's presence state and optional last-seen time as a serializable record keyed
 * by id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonPresence(
    @SerialName("id")
    val id: String,
    @SerialName("lastSeenAt")
    @EncodeDefault
    val lastSeenAt: String? = null,
    @SerialName("state")
    @Serializable(with = PresenceStateSerializer::class)
    val state: PresenceState,
)
