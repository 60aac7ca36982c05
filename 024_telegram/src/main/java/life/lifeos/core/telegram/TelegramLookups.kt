/*
 * Runs Telegram searches, chat opening, contact changes and group, channel, folder and invite
 * actions, each as a command through writes.command. Most methods build their request body as a
 * lambda over a key. They call it once with a blank key to encode the intent's shape, prefixed by
 * the account root. The block handed to writes.command calls the lambda again with the key it
 * receives and sends the real request. Channel creation and invite calls go to admin and the rest
 * go to api. removeContact instead puts the peer key into the shape path.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.AddTelegramContact
import life.lifeos.core.contracts.CreateTelegramChannel
import life.lifeos.core.contracts.CreateTelegramFolder
import life.lifeos.core.contracts.CreateTelegramGroup
import life.lifeos.core.contracts.OpenTelegramChat
import life.lifeos.core.contracts.SearchTelegramMessages
import life.lifeos.core.contracts.SearchTelegramPeers
import life.lifeos.core.contracts.TelegramChannelKind
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramInviteRequest
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.contracts.contractJson

/**
 * The lookup and creation operations: account-wide and in-chat message search,
 * peer search, opening a chat, contacts, and creating groups, channels, and
 * folders. Each one runs as a command through [TelegramWrites].
 */
public class TelegramLookups internal constructor(
    private val api: TelegramLookupApi,
    private val admin: TelegramChatAdminApi,
    private val writes: TelegramWrites,
    account: TelegramAccount,
) {
    /**
     * Prefixes every shape, so the same request made from two accounts gives two different shapes.
     */
    private val target = account.root

    /**
     * With no peer, scopeKey is null and the search covers the whole account; a peer's key narrows
     * it to that chat.
     */
    public suspend fun searchMessages(
        query: String,
        peer: TelegramPeer.Account? = null,
        filter: TelegramSearchFilter? = null,
    ): TelegramWrite<TelegramCommandStatus> =
        search(peer?.key, TelegramMessageQuery(query, filter))

    /** Searches the messages of a single chat. */
    public suspend fun searchChat(
        peer: TelegramPeer.Account,
        query: TelegramMessageQuery,
    ): TelegramWrite<TelegramCommandStatus> = search(peer.key, query)

    /**
     * Shared by searchMessages and searchChat so both encode their intent the same way.
     */
    private suspend fun search(
        scopeKey: String?,
        search: TelegramMessageQuery,
    ): TelegramWrite<TelegramCommandStatus> {
        // The constructor arguments are passed by position, so their order must follow
        // SearchTelegramMessages' parameters. A null topicId stays null, and 42 becomes 42.0.
        val body = { key: String ->
            SearchTelegramMessages(
                search.before,
                key,
                search.filter,
                scopeKey,
                search.text,
                search.topicId?.toDouble(),
            )
        }
        // The shape encodes body(""), so the key never appears in it, and two searches with equal
        // arguments on one account produce identical shapes.
        return writes.command(
            intent = TelegramIntent(
                action = "search_messages",
                shape = "$target ${
                    contractJson.encodeToString(
                        SearchTelegramMessages.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.searchMessages(body(it)) }
    }

    public suspend fun searchPeers(query: String): TelegramWrite<TelegramCommandStatus> {
        // The key goes into clientRequestId, the same field the shape leaves blank.
        val body = { key: String -> SearchTelegramPeers(clientRequestId = key, query = query) }
        return writes.command(
            intent = TelegramIntent(
                action = "search_peers",
                shape = "$target ${
                    contractJson.encodeToString(
                        SearchTelegramPeers.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.searchPeers(body(it)) }
    }

    /** Opens the chat described by a [TelegramChatWay]. */
    public suspend fun openChat(way: TelegramChatWay): TelegramWrite<TelegramCommandStatus> {
        // The shape is encoded with OpenTelegramChat's serializer, so way.request must return an
        // OpenTelegramChat.
        val body = { key: String -> way.request(key) }
        return writes.command(
            intent = TelegramIntent(
                action = "open_chat",
                shape = "$target ${
                    contractJson.encodeToString(
                        OpenTelegramChat.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.openChat(body(it)) }
    }

    /**
     * Members are reduced to their keys in the order given, and an empty list is sent as an empty
     * list.
     */
    public suspend fun createGroup(
        title: String,
        members: List<TelegramPeer.Account>,
    ): TelegramWrite<TelegramCommandStatus> {
        val body = { key: String ->
            CreateTelegramGroup(
                clientRequestId = key,
                members = members.map { it.key },
                title = title,
            )
        }
        return writes.command(
            intent = TelegramIntent(
                action = "create_group",
                shape = "$target ${
                    contractJson.encodeToString(
                        CreateTelegramGroup.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.createGroup(body(it)) }
    }

    /**
     * Peers are raw strings, not TelegramPeer values, and sorting keeps duplicates, so
     * ["b","a","b"] is sent as ["a","b","b"].
     */
    public suspend fun createFolder(
        title: String,
        peers: List<String>,
    ): TelegramWrite<TelegramCommandStatus> {
        // Sorted so the same set of peers always encodes to the same request.
        val body = { key: String ->
            CreateTelegramFolder(
                clientRequestId = key,
                peers = peers.sorted(),
                title = title,
            )
        }
        return writes.command(
            intent = TelegramIntent(
                action = "create_folder",
                shape = "$target ${
                    contractJson.encodeToString(
                        CreateTelegramFolder.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.createFolder(body(it)) }
    }

    public suspend fun createChannel(
        kind: TelegramChannelKind,
        title: String,
        about: String? = null,
        members: List<TelegramPeer.Account> = emptyList(),
    ): TelegramWrite<TelegramCommandStatus> {
        // A null, empty or whitespace-only description such as "  " becomes null, while " x " is
        // kept untrimmed.
        val description = about?.takeIf(String::isNotBlank)
        // An empty member list is turned into null here, unlike createGroup, which keeps it as an
        // empty list.
        val body = { key: String ->
            CreateTelegramChannel(
                about = description,
                clientRequestId = key,
                kind = kind,
                members = members.map { it.key }.ifEmpty { null },
                title = title,
            )
        }
        // Channel creation goes through admin rather than api.
        return writes.command(
            intent = TelegramIntent(
                action = "create_channel",
                shape = "$target ${
                    contractJson.encodeToString(
                        CreateTelegramChannel.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { admin.createChannel(body(it)) }
    }

    /** Checks an invite link. */
    public suspend fun checkInvite(link: String): TelegramWrite<TelegramCommandStatus> {
        // The link is trimmed before it reaches both the shape and the request, so " link " and
        // "link" give the same shape.
        val body = { key: String -> TelegramInviteRequest(clientRequestId = key, link = link.trim()) }
        return writes.command(
            intent = TelegramIntent(
                action = "invite_check",
                shape = "$target ${
                    contractJson.encodeToString(
                        TelegramInviteRequest.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { admin.checkInvite(body(it)) }
    }

    /** Joins the chat behind an invite link. */
    public suspend fun joinInvite(link: String): TelegramWrite<TelegramCommandStatus> {
        // Same body as checkInvite; only the action name and the admin call differ, so a check and
        // a join of one link still have different intents.
        val body = { key: String -> TelegramInviteRequest(clientRequestId = key, link = link.trim()) }
        return writes.command(
            intent = TelegramIntent(
                action = "invite_join",
                shape = "$target ${
                    contractJson.encodeToString(
                        TelegramInviteRequest.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { admin.joinInvite(body(it)) }
    }

    /**
     * Phone and names are sent as given, so "+1 555" and "+1555" produce different shapes and
     * requests.
     */
    public suspend fun addContact(
        phone: String,
        firstName: String,
        lastName: String,
    ): TelegramWrite<TelegramCommandStatus> {
        // This contract names its key clientActionId, not clientRequestId.
        val body = { key: String ->
            AddTelegramContact(
                clientActionId = key,
                firstName = firstName,
                lastName = lastName,
                phone = phone,
            )
        }
        return writes.command(
            intent = TelegramIntent(
                action = "add_contact",
                shape = "$target ${
                    contractJson.encodeToString(
                        AddTelegramContact.serializer(),
                        body(""),
                    )
                }",
            ),
        ) { api.addContact(body(it)) }
    }

    /** Removes [peer] from the contact list. */
    public suspend fun removeContact(peer: TelegramPeer.Account): TelegramWrite<TelegramCommandStatus> {
        // This body exists only to encode the shape. The real call builds a fresh
        // TelegramLookupRequest from the key and passes the peer separately.
        val body = TelegramLookupRequest("")
        // The JSON is the same for every peer, so the peer key in the path is what keeps removals
        // of different contacts from sharing a shape.
        return writes.command(
            intent = TelegramIntent(
                action = "delete_contact",
                shape = "$target/contacts/${peer.key} ${
                    contractJson.encodeToString(TelegramLookupRequest.serializer(), body)
                }",
            ),
        ) { api.removeContact(peer, TelegramLookupRequest(it)) }
    }
}
