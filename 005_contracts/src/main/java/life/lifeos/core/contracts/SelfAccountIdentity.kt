/*
 * Serializable email plus hasPassword flag. Both keys are required, since neither field has a
 * default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelfAccountIdentity(
    @SerialName("email")
    val email: String,
    @SerialName("hasPassword")
    val hasPassword: Boolean,
)
