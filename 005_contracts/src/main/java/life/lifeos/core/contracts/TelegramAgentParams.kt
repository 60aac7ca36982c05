/*
 * Holds a flat set of optional parameters that is serialized with kotlinx.serialization, with each
 * property bound to the JSON key of the same name through @SerialName. Every property is nullable
 * and defaults to null, so one payload needs to carry only the keys that matter to it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input that lacks any key and leaves that
 * property null. The limit property is a Long, so a fractional JSON number for it fails to decode.
 * The beforeMessageId, offset, replyToMessageId and usageLimit properties are Double, so they
 * accept fractional numbers.
 */
@Serializable
data class TelegramAgentParams(
    @SerialName("about")
    val about: String? = null,
    @SerialName("accountId")
    val accountId: String? = null,
    @SerialName("archived")
    val archived: Boolean? = null,
    @SerialName("ban")
    val ban: Boolean? = null,
    @SerialName("beforeMessageId")
    val beforeMessageId: Double? = null,
    @SerialName("chatId")
    val chatId: String? = null,
    @SerialName("expiresAt")
    val expiresAt: String? = null,
    @SerialName("filter")
    val filter: TelegramSearchFilter? = null,
    @SerialName("kind")
    val kind: TelegramChannelKind? = null,
    @SerialName("limit")
    val limit: Long? = null,
    @SerialName("link")
    val link: String? = null,
    @SerialName("memberFilter")
    val memberFilter: TelegramMemberFilter? = null,
    @SerialName("memberId")
    val memberId: String? = null,
    @SerialName("members")
    val members: List<String>? = null,
    @SerialName("offset")
    val offset: Double? = null,
    @SerialName("query")
    val query: String? = null,
    @SerialName("replyToMessageId")
    val replyToMessageId: Double? = null,
    @SerialName("requestApproval")
    val requestApproval: Boolean? = null,
    @SerialName("text")
    val text: String? = null,
    @SerialName("title")
    val title: String? = null,
    @SerialName("usageLimit")
    val usageLimit: Double? = null,
    @SerialName("username")
    val username: String? = null,
    @SerialName("usernames")
    val usernames: List<String>? = null,
)
