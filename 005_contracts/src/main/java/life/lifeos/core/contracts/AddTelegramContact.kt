/*
 * Request body that adds a Telegram contact by first and last name and phone, tagged with a client
 * action id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AddTelegramContact(
    val clientActionId: String,
    val firstName: String,
    val lastName: String,
    val phone: String,
)
