package life.lifeos.core.telegram

import java.math.BigInteger
import kotlin.text.Regex
import life.lifeos.core.contracts.TelegramGroupChatKind

/**
 * Classifies raw Telegram wire chat ids and derives the wire chat id of an interaction peer.
 */
object TelegramGroupChatIds {
    /**
     * `Group` for a Bot-API basic group id, `Supergroup` for a supergroup or channel id,
     * `null` for anything else.
     */
    fun chatKindOf(chatId: String): TelegramGroupChatKind? {
        if (!decimalChatId.matches(chatId)) return null

        // Negated so the ranges compare as positive numbers: "-12345" gives 12345, which is a
        // basic group.
        val id = BigInteger(chatId).negate()
        if (id <= maxBasicGroupId) return TelegramGroupChatKind.Group

        // "-1001234567890" gives 1001234567890, minus the offset is 1234567890, so it is a
        // supergroup. An offset result of 0 or below is neither kind.
        val channelId = id.subtract(channelIdOffset)
        if (channelId in BigInteger.ONE..maxChannelId) {
            return TelegramGroupChatKind.Supergroup
        }

        return null
    }

    /**
     * Wire chat id of an interaction peer, or null when the peer is not an id-addressable group or
     * its id falls in another kind's range.
     */
    fun chatIdOfPeer(peer: String): String? {
        val result = peerKey.matchEntire(peer) ?: return null
        val (space, digits) = result.destructured

        if (space == "user") return null

        val id = BigInteger(digits)
        // chat-5 becomes "-5"; channel-5 becomes "-1000000000005".
        val chatId = if (space == "chat") "-$id" else "-${channelIdOffset + id}"
        val expected = if (space == "chat") {
            TelegramGroupChatKind.Group
        } else {
            TelegramGroupChatKind.Supergroup
        }

        // The id is checked again through chatKindOf: chat-1000000000000 yields "-1000000000000",
        // which is neither kind, so it is dropped.
        return chatId.takeUnless { chatKindOf(it) != expected }
    }

    private val peerKey = Regex("^(user|chat|channel)-([1-9][0-9]{0,19})$")
    private val decimalChatId = Regex("^-[1-9][0-9]{0,15}$")

    // MTProto basic-group ids occupy 1..=999_999_999_999.
    private val maxBasicGroupId = BigInteger("999999999999")

    // Bot-API supergroup/channel ids are -(1_000_000_000_000 + mtproto_id).
    private val channelIdOffset = BigInteger("1000000000000")
    private val maxChannelId = BigInteger("997852516352")
}
