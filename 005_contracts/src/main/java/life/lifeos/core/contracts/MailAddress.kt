/*
 * Serializable mail address paired with an optional display name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class MailAddress(
    val address: String,
    @EncodeDefault val name: String? = null
)
