/*
 * Serializable call protocol terms: a layer range from minLayer to maxLayer, library version
 * strings, and flags for UDP peer-to-peer and reflector connections.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramCallProtocol(
    @SerialName("libraryVersions")
    val libraryVersions: List<String>,
    @SerialName("maxLayer")
    val maxLayer: Long,
    @SerialName("minLayer")
    val minLayer: Long,
    @SerialName("udpP2p")
    val udpP2p: Boolean,
    @SerialName("udpReflector")
    val udpReflector: Boolean,
)
