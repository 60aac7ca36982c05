/*
 * Holds a client request id and a name, and kotlinx.serialization writes each one under its
 * @SerialName key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateHermesIntegration(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("name")
    val name: String,
)
