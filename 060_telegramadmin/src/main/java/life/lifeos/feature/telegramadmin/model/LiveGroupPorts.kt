/*
 * Implements GroupPorts for a single chat by forwarding each call to one of three targets: a
 * TelegramChat or a TelegramChatAdmin, both obtained from the account client once for the given
 * peer, or the account client itself for uploads and lookups. No other state is kept, so results
 * and failures come straight from those targets as TelegramWrite values. A new group photo goes
 * through three calls: prepare turns raw bytes into a PreparedImage, upload sends that image, and
 * setPhoto takes an upload id.
 */
package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContactList
import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.network.ImageUploadPreparation
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramChatAdmin
import life.lifeos.core.telegram.TelegramInviteForm
import life.lifeos.core.telegram.TelegramInvitees
import life.lifeos.core.telegram.TelegramMemberChange
import life.lifeos.core.telegram.TelegramMemberQuery
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWrite

/** Live adapter over the chat-scoped Telegram ports and image preparation for uploads. */
internal class LiveGroupPorts(
    private val account: TelegramAccountClient,
    peer: TelegramPeer.Account,
    private val codec: ImageCodec,
) : GroupPorts {
    /**
     * Built once in the constructor, so every chat call on this instance targets the same peer;
     * the peer itself is not kept.
     */
    private val chat: TelegramChat = account.chat(peer)
    /**
     * Admin handle for the same peer; every administrative write below goes through it.
     */
    private val admin: TelegramChatAdmin = account.chatAdmin(peer)

    override suspend fun profile(): TelegramWrite<TelegramCommandStatus> = chat.profile()

    override suspend fun edit(title: String?, about: String?): TelegramWrite<TelegramCommandStatus> =
        admin.edit(title, about)

    override suspend fun setPermissions(rights: TelegramMemberRights): TelegramWrite<TelegramCommandStatus> =
        admin.setPermissions(rights)

    /**
     * Runs the preparation on Dispatchers.Default so the codec work stays off the caller's
     * dispatcher.
     */
    override suspend fun prepare(source: ByteArray): PreparedImage = withContext(Dispatchers.Default) {
        ImageUploadPreparation.prepare(source, codec)
    }

    /**
     * Names the file through image.fileName("photo") and sends the bytes and mime type via the
     * account client, which takes no peer here.
     */
    override suspend fun upload(image: PreparedImage): TelegramWrite<TelegramUpload> = account.upload(
        TelegramUploadFile(image.fileName("photo"), image.mime, image.bytes),
    )

    override suspend fun setPhoto(uploadId: String?): TelegramWrite<TelegramCommandStatus> =
        admin.setPhoto(uploadId)

    override suspend fun members(query: TelegramMemberQuery): TelegramWrite<TelegramCommandStatus> =
        admin.members(query)

    override suspend fun change(
        member: TelegramPeer.Account,
        change: TelegramMemberChange,
    ): TelegramWrite<TelegramCommandStatus> =
        admin.change(member, change)

    /**
     * Both rights and rank may be null and are passed on unchanged.
     */
    override suspend fun setAdmin(
        member: TelegramPeer.Account,
        rights: TelegramAdminRights?,
        rank: String?,
    ): TelegramWrite<TelegramCommandStatus> =
        admin.setAdmin(member, rights, rank)

    /**
     * Unlike the other methods, this returns a TelegramContactList directly rather than a
     * TelegramWrite.
     */
    override suspend fun contacts(): TelegramContactList = account.lookup.contacts()

    override suspend fun searchPeers(query: String): TelegramWrite<TelegramCommandStatus> =
        account.lookups.searchPeers(query)

    override suspend fun addMembers(invitees: TelegramInvitees): TelegramWrite<TelegramCommandStatus> =
        admin.addMembers(invitees)

    override suspend fun invites(revoked: Boolean): TelegramWrite<TelegramCommandStatus> =
        admin.invites(revoked)

    override suspend fun createInvite(form: TelegramInviteForm): TelegramWrite<TelegramCommandStatus> =
        admin.createInvite(form)

    override suspend fun revokeInvite(link: String): TelegramWrite<TelegramCommandStatus> =
        admin.revokeInvite(link)
}
