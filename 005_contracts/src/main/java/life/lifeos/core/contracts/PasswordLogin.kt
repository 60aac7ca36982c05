/*
 * Serializable login request carrying an identifier, a password and a rememberMe flag, each under
 * its own JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class PasswordLogin(
    @SerialName("identifier") val identifier: String,
    @SerialName("password") val password: String,
    @SerialName("rememberMe") val rememberMe: Boolean,
)
