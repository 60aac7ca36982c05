/*
 * Serializable payload pairing a client request id with the TelegramMemberRights it carries.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class SetTelegramPermissions(
    val clientRequestId: String,
    val rights: TelegramMemberRights,
)
