/*
 * Serializable command result describing a checked invite's title, member count, approval
 * requirement and peer kind; @EncodeDefault writes "invite_check" and null about or peer values
 * instead of omitting them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramInvitePreview(
    @EncodeDefault val about: String? = null,
    @EncodeDefault val kind: String = "invite_check",
    val members: Double,
    @EncodeDefault val peer: String? = null,
    @Serializable(with = TelegramPeerKindSerializer::class) val peerKind: TelegramPeerKind,
    val requestApproval: Boolean,
    val title: String,
) : TelegramCommandResult
