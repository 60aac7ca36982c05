/*
 * Serializable call signal reply; relay access and the repeated flag default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CallSignalReply(
    val callId: String,
    val relay: MediaServerAccess? = null,
    val repeated: Boolean? = null,
)
