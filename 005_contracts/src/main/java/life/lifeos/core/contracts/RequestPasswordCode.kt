/*
 * Serializable request pairing an identifier with a password purpose, each under a fixed JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestPasswordCode(
    @SerialName("identifier")
    val identifier: String,
    @SerialName("purpose")
    @Serializable(with = PasswordPurposeSerializer::class)
    val purpose: PasswordPurpose,
)
