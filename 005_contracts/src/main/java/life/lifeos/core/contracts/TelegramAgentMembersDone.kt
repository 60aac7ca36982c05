/*
 * Member-list result for one account and chat, with a total count and an optional next offset.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Because of EncodeDefault, nextOffset is written out even when it is null.
 */
@Serializable
data class TelegramAgentMembersDone(
  val accountId: String,
  val chatId: String,
  val members: List<TelegramAgentMember>,
  @EncodeDefault
  val nextOffset: Double? = null,
  val total: Double,
) : TelegramAgentMembers
