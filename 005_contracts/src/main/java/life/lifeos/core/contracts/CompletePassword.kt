/*
 * Serializable payload: identifier, password, proof and purpose are required, while attribution,
 * nickname and referral default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The purpose field is encoded and decoded by PasswordPurposeSerializer instead of its default
 * serializer.
 */
@Serializable
data class CompletePassword(
    val attribution: Attribution? = null,
    val identifier: String,
    val nickname: String? = null,
    val password: String,
    val proof: String,
    @Serializable(with = PasswordPurposeSerializer::class)
    val purpose: PasswordPurpose,
    val referral: String? = null,
)
