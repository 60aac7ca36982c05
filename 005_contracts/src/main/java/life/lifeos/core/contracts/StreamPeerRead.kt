/*
 * Serializable record holding a hidden flag and a throughSequence string, each encoded under its
 * own property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StreamPeerRead(
    @SerialName("hidden")
    val hidden: Boolean,
    @SerialName("throughSequence")
    val throughSequence: String,
)
