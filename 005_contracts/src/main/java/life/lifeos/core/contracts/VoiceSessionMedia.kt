/*
 * Holds serializable connection details for a voice session: room name, token and url, plus ICE
 * servers and relayOnly, which become null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class VoiceSessionMedia(
    val iceServers: List<CallIceServer>? = null,
    val relayOnly: Boolean? = null,
    val roomName: String,
    val token: String,
    val url: String,
)
