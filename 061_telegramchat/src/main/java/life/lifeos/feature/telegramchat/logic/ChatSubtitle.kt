/*
 * Holds a chat's optional subtitle text and a flag for accent styling.
 */
package life.lifeos.feature.telegramchat.logic

data class ChatSubtitle(val text: String?, val accent: Boolean = false)
