/*
 * Serializable command result with a member list, a total and an optional next offset.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes kind and a null nextOffset even at their default values.
 */
@Serializable
data class TelegramChatMembers(
    @EncodeDefault val kind: String = "members",
    val members: List<TelegramChatMember>,
    @EncodeDefault val nextOffset: Double? = null,
    val total: Double,
) : TelegramCommandResult
