/*
 * Has the same two fields and @SerialName keys as CreateHermesIntegration, but is declared as its
 * own serializable type.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateHermesLink(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("name")
    val name: String,
)
