/*
 * Serializable payload wrapping one code string, encoded by kotlinx.serialization as a single
 * field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SubmitTelegramLoginCode(
    val code: String,
)
