/*
 * Wraps a list of Telegram chat folders in one kotlinx-serializable object, whose only field,
 * folders, is required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramFolderList(
    val folders: List<TelegramFolder>,
)
