/*
 * Request for saved dialogs; after may be omitted and then stays null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramSavedDialogsRequest(
    val after: String? = null,
    val clientRequestId: String,
)
