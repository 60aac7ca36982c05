/*
 * Serializable page of a dialog's forum topics, with loading state and permission flags.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both permission flags default to null, so they may be missing from decoded input.
 */
@Serializable
data class TelegramForumTopicPage(
  @SerialName("canCreateTopics") val canCreateTopics: Boolean? = null,
  @SerialName("canManageTopics") val canManageTopics: Boolean? = null,
  @SerialName("dialog") val dialog: TelegramDialog,
  @SerialName("loading") val loading: Boolean,
  @SerialName("topics") val topics: List<TelegramForumTopic>,
)
