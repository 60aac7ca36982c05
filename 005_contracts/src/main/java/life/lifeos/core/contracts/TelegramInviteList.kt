/*
 * Serializable command result wrapping invite links; @EncodeDefault writes the "invites" kind tag
 * even though it equals the default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramInviteList(
    val invites: List<TelegramInviteLink>,
    @EncodeDefault val kind: String = "invites",
) : TelegramCommandResult
