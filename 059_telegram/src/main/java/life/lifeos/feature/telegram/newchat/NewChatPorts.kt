package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContactList
import life.lifeos.core.telegram.TelegramChatWay
import life.lifeos.core.telegram.TelegramWrite

/** What the sheet needs from the world: the contact list plus the open and creation writes,
 *  each returning the raw [TelegramWrite] so every outcome stays visible to the sheet. */
interface NewChatPorts {
    /** The device contact list. */
    suspend fun contacts(): TelegramContactList

    /** Open a chat from a parsed [TelegramChatWay]. */
    suspend fun open(way: TelegramChatWay): TelegramWrite<TelegramCommandStatus>

    /** Create a group named [title] with the picked [members]. */
    suspend fun createGroup(title: String, members: List<String>): TelegramWrite<TelegramCommandStatus>

    /** Create a channel named [title] with the description [about]. */
    suspend fun createChannel(title: String, about: String): TelegramWrite<TelegramCommandStatus>

    /** Add one contact from [form]. */
    suspend fun addContact(form: ContactForm): TelegramWrite<TelegramCommandStatus>
}
