/*
 * Serializable input carrying Android and iOS version pairs plus a client request id and expected
 * revision; each JSON key equals its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetClientAppVersionsInput(
    @SerialName("android")
    val android: ClientAppVersionPair,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: String,
    @SerialName("ios")
    val ios: ClientAppVersionPair,
)
