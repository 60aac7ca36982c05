/*
 * Names one message by peer key and id, compared by value as a map key.
 */
package life.lifeos.core.telegram

data class TelegramPreviewKey(val peer: String, val messageId: Long)
