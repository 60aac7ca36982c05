/*
 * Serializable payload for creating a tenant; the name, email and client request id have no
 * defaults, so all three are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTenantInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("email")
    val email: String,
    @SerialName("name")
    val name: String,
)
