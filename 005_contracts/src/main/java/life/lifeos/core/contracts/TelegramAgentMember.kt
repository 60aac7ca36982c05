/*
 * Serializable record of one chat member, whose peer kind and status go through their own custom
 * serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentMember(
    val isSelf: Boolean,
    @Serializable(with = TelegramPeerKindSerializer::class) val kind: TelegramPeerKind,
    val memberId: String,
    @Serializable(with = TelegramMemberStatusSerializer::class) val status: TelegramMemberStatus,
    val title: String,
    @EncodeDefault val username: String? = null
)
