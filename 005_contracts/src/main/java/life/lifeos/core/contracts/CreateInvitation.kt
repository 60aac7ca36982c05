/*
 * Carries a single email string, which kotlinx.serialization writes under the key email.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateInvitation(
    @SerialName("email")
    val email: String,
)
