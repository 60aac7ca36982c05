/*
 * Wraps the backend's Telegram chat-administration routes for one account. Each suspend method
 * encodes its contract body with contractJson, POSTs it as JSON, and decodes the reply as a
 * TelegramCommandStatus. Per-chat calls build their route through the private path helper, which
 * nests the peer key under /dialogs inside the account's path. Invite check, invite join and
 * channel creation use the account path directly. The three listing calls (members, invites,
 * checkInvite) go through client.send, and every other call goes through client.sendAsSeen. The
 * class keeps no mutable state beyond the injected client and account.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.AddTelegramMembers
import life.lifeos.core.contracts.CreateTelegramChannel
import life.lifeos.core.contracts.CreateTelegramInvite
import life.lifeos.core.contracts.EditTelegramChat
import life.lifeos.core.contracts.ListTelegramInvites
import life.lifeos.core.contracts.ListTelegramMembers
import life.lifeos.core.contracts.RevokeTelegramInvite
import life.lifeos.core.contracts.SetTelegramAdmin
import life.lifeos.core.contracts.SetTelegramChatPhoto
import life.lifeos.core.contracts.SetTelegramPermissions
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramInviteRequest
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramMemberActionInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/// Telegram chat administration: members, admins, permissions, chat info,
/// invites and channels.
class TelegramChatAdminApi internal constructor(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /**
     * Posts the list filter to /dialogs/<peer>/members. It uses POST like every other call here,
     * but it goes through send rather than sendAsSeen.
     */
    suspend fun members(peer: TelegramPeer.Account, body: ListTelegramMembers): TelegramCommandStatus =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/members"),
                body = RequestBody.Json(contractJson.encodeToString(ListTelegramMembers.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Adds the members named in the body. It posts to the /members/add subroute, not the parent
     * /members route that members() uses.
     */
    suspend fun addMembers(peer: TelegramPeer.Account, body: AddTelegramMembers): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/members/add"),
                body = RequestBody.Json(contractJson.encodeToString(AddTelegramMembers.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * The member's key is placed into the path exactly as given. For chat key 42 and member key 7
     * the route is /dialogs/42/members/7, and the action to apply is carried only by the body.
     */
    suspend fun member(
        peer: TelegramPeer.Account,
        member: TelegramPeer.Account,
        body: TelegramMemberActionInput,
    ): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = path(peer, "/members/${member.key}"),
            body = RequestBody.Json(contractJson.encodeToString(TelegramMemberActionInput.serializer(), body).encodeToByteArray()),
            decoder = TelegramCommandStatus.serializer(),
        ),
    )

    /**
     * Uses the same member route as member() with /admin appended, for example
     * /dialogs/42/members/7/admin. The rights to set travel in SetTelegramAdmin.
     */
    suspend fun admin(
        peer: TelegramPeer.Account,
        member: TelegramPeer.Account,
        body: SetTelegramAdmin,
    ): TelegramCommandStatus = client.sendAsSeen(
        Endpoint(
            method = HTTPMethod.Post,
            path = path(peer, "/members/${member.key}/admin"),
            body = RequestBody.Json(contractJson.encodeToString(SetTelegramAdmin.serializer(), body).encodeToByteArray()),
            decoder = TelegramCommandStatus.serializer(),
        ),
    )

    /**
     * The route has no member key, so the body applies to the chat as a whole rather than to one
     * member.
     */
    suspend fun permissions(peer: TelegramPeer.Account, body: SetTelegramPermissions): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/permissions"),
                body = RequestBody.Json(contractJson.encodeToString(SetTelegramPermissions.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * The peer picks which chat is edited, and the new values come only from EditTelegramChat.
     */
    suspend fun info(peer: TelegramPeer.Account, body: EditTelegramChat): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/info"),
                body = RequestBody.Json(contractJson.encodeToString(EditTelegramChat.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * The photo goes in the JSON body as a SetTelegramChatPhoto, not as a separate binary part.
     * The route is /dialogs/<peer>/photo.
     */
    suspend fun photo(peer: TelegramPeer.Account, body: SetTelegramChatPhoto): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/photo"),
                body = RequestBody.Json(contractJson.encodeToString(SetTelegramChatPhoto.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Lists invites by posting to /dialogs/<peer>/invites. createInvite and revokeInvite use
     * subroutes of this same path.
     */
    suspend fun invites(peer: TelegramPeer.Account, body: ListTelegramInvites): TelegramCommandStatus =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/invites"),
                body = RequestBody.Json(contractJson.encodeToString(ListTelegramInvites.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * The create route sits beside the listing route, so adding a tail under /invites can change
     * which of these calls a route matches.
     */
    suspend fun createInvite(peer: TelegramPeer.Account, body: CreateTelegramInvite): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/invites/create"),
                body = RequestBody.Json(contractJson.encodeToString(CreateTelegramInvite.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * The route is fixed at /dialogs/<peer>/invites/revoke, and which invite to revoke is
     * identified only by the body.
     */
    suspend fun revokeInvite(peer: TelegramPeer.Account, body: RevokeTelegramInvite): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/invites/revoke"),
                body = RequestBody.Json(contractJson.encodeToString(RevokeTelegramInvite.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Takes the generic TelegramLookupRequest instead of its own contract type, and posts it to
     * /dialogs/<peer>/delete-for-all.
     */
    suspend fun deleteForAll(peer: TelegramPeer.Account, body: TelegramLookupRequest): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = path(peer, "/delete-for-all"),
                body = RequestBody.Json(contractJson.encodeToString(TelegramLookupRequest.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Takes no peer, so the route has no /dialogs segment. Like the two listing calls, it goes
     * through send.
     */
    suspend fun checkInvite(body: TelegramInviteRequest): TelegramCommandStatus =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = account.path("/invites/check"),
                body = RequestBody.Json(contractJson.encodeToString(TelegramInviteRequest.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Shares TelegramInviteRequest and the /invites prefix with checkInvite, so the same body can
     * be checked and then joined. Unlike the check, it goes through sendAsSeen.
     */
    suspend fun joinInvite(body: TelegramInviteRequest): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = account.path("/invites/join"),
                body = RequestBody.Json(contractJson.encodeToString(TelegramInviteRequest.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Takes no peer, so the channel is created at account scope under /channels.
     */
    suspend fun createChannel(body: CreateTelegramChannel): TelegramCommandStatus =
        client.sendAsSeen(
            Endpoint(
                method = HTTPMethod.Post,
                path = account.path("/channels"),
                body = RequestBody.Json(contractJson.encodeToString(CreateTelegramChannel.serializer(), body).encodeToByteArray()),
                decoder = TelegramCommandStatus.serializer(),
            ),
        )

    /**
     * Appends the tail directly after the key, so every tail must begin with a slash. For key 42
     * and tail /invites/create, the result is account.path("/dialogs/42/invites/create").
     */
    private fun path(peer: TelegramPeer.Account, tail: String) =
        account.path("/dialogs/${peer.key}$tail")
}
