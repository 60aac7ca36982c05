/*
 * Serializable payload pairing a code and an identifier with a purpose; no field has a default
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The purpose field is encoded and decoded through PasswordPurposeSerializer rather than its
 * type's default serializer.
 */
@Serializable
data class VerifyPasswordCode(
    @SerialName("code")
    val code: String,
    @SerialName("identifier")
    val identifier: String,
    @SerialName("purpose")
    @Serializable(with = PasswordPurposeSerializer::class)
    val purpose: PasswordPurpose,
)
