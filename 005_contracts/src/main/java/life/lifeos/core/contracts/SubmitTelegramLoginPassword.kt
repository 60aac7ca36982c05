/*
 * Serializable payload wrapping one password string, encoded by kotlinx.serialization as a single
 * field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SubmitTelegramLoginPassword(
    val password: String,
)
