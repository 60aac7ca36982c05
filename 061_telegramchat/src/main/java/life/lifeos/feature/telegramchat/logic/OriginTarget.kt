/*
 * Points to a message origin, either a message id here or a route to another chat.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.navigation.TelegramChatRoute

sealed interface OriginTarget {

    data class Here(
        val messageId: Long,
    ) : OriginTarget

    data class Elsewhere(
        val route: TelegramChatRoute,
    ) : OriginTarget
}
