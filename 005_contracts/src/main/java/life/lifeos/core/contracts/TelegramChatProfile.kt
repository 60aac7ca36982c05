package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * "What this peer is". One shape for every kind of peer, told apart by [peerKind].
 */
@Serializable
data class TelegramChatProfile(
    @EncodeDefault
    val about: String? = null,
    val blocked: Boolean,
    val contact: Boolean,
    /** The rights members of the chat get by default. */
    val defaultRights: TelegramMemberRights? = null,
    @EncodeDefault
    val kind: String = "profile",
    @EncodeDefault
    val link: String? = null,
    val member: Boolean,
    @EncodeDefault
    val members: Long? = null,
    val muted: Boolean,
    val mutedUntil: String? = null,
    @EncodeDefault
    val online: Long? = null,
    val peer: String,
    val peerKind: TelegramPeerKind,
    @EncodeDefault
    val phone: String? = null,
    @EncodeDefault
    val photo: TelegramMediaRef? = null,
    @EncodeDefault
    val presence: TelegramPresence? = null,
    /** Your own rights in this chat. */
    val rights: TelegramChatRights? = null,
    /** Your role in it. */
    val role: TelegramChatRole? = null,
    val title: String,
    @EncodeDefault
    val username: String? = null,
) : TelegramCommandResult
