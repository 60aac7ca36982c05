/*
 * Serializable request carrying an identifier, an optional password that decodes to null when
 * absent, and a purpose encoded through PasswordPurposeSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestEnrollmentCode(
    @SerialName("identifier")
    val identifier: String,
    @SerialName("password")
    val password: String? = null,
    @SerialName("purpose")
    @Serializable(with = PasswordPurposeSerializer::class)
    val purpose: PasswordPurpose,
)
