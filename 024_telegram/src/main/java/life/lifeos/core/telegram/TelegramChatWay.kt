package life.lifeos.core.telegram

import life.lifeos.core.contracts.OpenTelegramChat
import life.lifeos.core.contracts.OpenTelegramChatFound

/**
 * Each variant sets exactly one way field of OpenTelegramChat and passes the client request id
 * through unchanged.
 */
sealed interface TelegramChatWay {

    /** Строит запрос на открытие чата с данным id запроса клиента. */
    fun request(clientRequestId: String): OpenTelegramChat

    /**
     * Found sends its commandId together with the peer key, while Contact sends the key alone as
     * contact.
     */
    data class Found(val commandId: String, val peer: TelegramPeer.Account) : TelegramChatWay {
        override fun request(clientRequestId: String) =
            OpenTelegramChat(clientRequestId, found = OpenTelegramChatFound(commandId, peer.key))
    }

    data class Contact(val peer: TelegramPeer.Account) : TelegramChatWay {
        override fun request(clientRequestId: String) =
            OpenTelegramChat(clientRequestId, contact = peer.key)
    }

    /** По номеру телефона. */
    data class Phone(val phone: String) : TelegramChatWay {
        override fun request(clientRequestId: String) =
            OpenTelegramChat(clientRequestId, phone = phone)
    }

    /** По имени пользователя. */
    data class Username(val username: String) : TelegramChatWay {
        override fun request(clientRequestId: String) =
            OpenTelegramChat(clientRequestId, username = username)
    }
}
