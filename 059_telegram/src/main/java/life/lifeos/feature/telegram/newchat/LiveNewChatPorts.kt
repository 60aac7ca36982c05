/*
 * Implements the new-chat ports by forwarding each call to the account client. It converts plain
 * peer strings into account peers and picks the channel kind for groups versus channels.
 */
package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramChannelKind
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramChatWay
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite

/** [NewChatPorts] backed by the Telegram account client. */
class LiveNewChatPorts(private val account: TelegramAccountClient) : NewChatPorts {
    override suspend fun contacts() = account.lookup.contacts()
    override suspend fun open(way: TelegramChatWay) = account.lookups.openChat(way)

    /**
     * Member strings that fail to parse, or that parse to a peer other than an account, are
     * dropped without error, and no about text is sent.
     */
    override suspend fun createGroup(title: String, members: List<String>): TelegramWrite<TelegramCommandStatus> =
        account.lookups.createChannel(
            kind = TelegramChannelKind.Supergroup,
            title = title,
            members = members.mapNotNull { TelegramPeer.parse(it) as? TelegramPeer.Account },
        )

    /**
     * Same creation call as for groups, but with the channel kind, a description and no members.
     */
    override suspend fun createChannel(title: String, about: String): TelegramWrite<TelegramCommandStatus> =
        account.lookups.createChannel(
            kind = TelegramChannelKind.Channel,
            title = title,
            about = about,
        )

    override suspend fun addContact(form: ContactForm) =
        account.lookups.addContact(form.phone, form.firstName, form.lastName)
}
