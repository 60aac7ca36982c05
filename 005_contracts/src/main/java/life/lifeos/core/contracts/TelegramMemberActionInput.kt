/*
 * Serializable request for one member action; rights and until are optional and default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramMemberActionInput(
    val action: TelegramMemberAction,
    val clientRequestId: String,
    val rights: TelegramMemberRights? = null,
    val until: String? = null,
)
