/*
 * Wraps an optional current call; with none, the output still carries "call": null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentCallEnvelope(
    @SerialName("call") @EncodeDefault val call: CurrentCall? = null,
)
