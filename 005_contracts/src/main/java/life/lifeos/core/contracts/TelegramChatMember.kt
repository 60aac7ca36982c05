/*
 * Describes one member of a Telegram chat as a serializable record that holds identity, membership
 * status, rights and profile details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramChatMember(
    @EncodeDefault val adminRights: TelegramAdminRights? = null,
    val isSelf: Boolean,
    @EncodeDefault val joinedAt: String? = null,
    val kind: TelegramPeerKind,
    @EncodeDefault val memberRights: TelegramMemberRights? = null,
    val peer: String,
    @EncodeDefault val photo: TelegramMediaRef? = null,
    @EncodeDefault val presence: TelegramPresence? = null,
    @EncodeDefault val rank: String? = null,
    val status: TelegramMemberStatus,
    val title: String,
    @EncodeDefault val until: String? = null,
    @EncodeDefault val username: String? = null,
)
