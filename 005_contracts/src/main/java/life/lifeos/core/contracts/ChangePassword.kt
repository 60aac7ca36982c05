/*
 * Serializable password-change payload carrying the current password, the new one and a
 * confirmation string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ChangePassword(
    val confirmation: String,
    val currentPassword: String,
    val newPassword: String,
)
