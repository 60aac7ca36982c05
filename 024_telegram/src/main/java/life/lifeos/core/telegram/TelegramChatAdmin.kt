/*
 * Runs the admin operations for the one chat addressed by peer, with each operation built the same
 * way. It first builds a TelegramIntent from an operation name and a description string. That
 * string is the target path, plus the member key where a member is involved, followed by the
 * request encoded with contractJson with an empty string in its first field. The intent goes to
 * writes.command together with a lambda that rebuilds the same request with the string the lambda
 * receives and calls the matching api method. So api is reached only from inside writes.command,
 * which decides whether and when the call runs and produces the returned TelegramWrite. The
 * listing operations, members and invites, take the same path as the real writes. peer and target
 * are fixed at construction and shared by every operation.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.AddTelegramMembers
import life.lifeos.core.contracts.CreateTelegramInvite
import life.lifeos.core.contracts.EditTelegramChat
import life.lifeos.core.contracts.ListTelegramInvites
import life.lifeos.core.contracts.ListTelegramMembers
import life.lifeos.core.contracts.RevokeTelegramInvite
import life.lifeos.core.contracts.SetTelegramAdmin
import life.lifeos.core.contracts.SetTelegramChatPhoto
import life.lifeos.core.contracts.SetTelegramPermissions
import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramLookupRequest
import life.lifeos.core.contracts.TelegramMemberActionInput
import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.contracts.contractJson

/**
 * 一个 peer 下那一个群的管理操作: 每个写入先经 [writes] 登记意图, 再调用 [api]。
 */
class TelegramChatAdmin(
    private val api: TelegramChatAdminApi,
    private val writes: TelegramWrites,
    val peer: TelegramPeer.Account,
    root: String,
) {
    // 管理端点路径: 账号端点/dialogs/{peer 键}
    private val target = "$root/dialogs/${peer.key}"

    /** 枚举群成员。 */
    suspend fun members(query: TelegramMemberQuery): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("members", "$target ${contractJson.encodeToString(ListTelegramMembers.serializer(), query.request(""))}"),
        ) { api.members(peer, query.request(it)) }

    /** 拉人进群。 */
    suspend fun addMembers(invitees: TelegramInvitees): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("add_members", "$target ${contractJson.encodeToString(AddTelegramMembers.serializer(), invitees.request(""))}"),
        ) { api.addMembers(peer, invitees.request(it)) }

    /** 变更目标成员。 */
    suspend fun change(
        member: TelegramPeer.Account,
        change: TelegramMemberChange,
    ): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("member", "$target/members/${member.key} ${contractJson.encodeToString(TelegramMemberActionInput.serializer(), change.request(""))}"),
        ) { api.member(peer, member, change.request(it)) }

    /** 设置目标成员的管理员权限与头衔。 */
    suspend fun setAdmin(
        member: TelegramPeer.Account,
        rights: TelegramAdminRights?,
        rank: String?,
    ): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("admin", "$target/members/${member.key} ${contractJson.encodeToString(SetTelegramAdmin.serializer(), SetTelegramAdmin("", rank, rights))}"),
        ) { api.admin(peer, member, SetTelegramAdmin(it, rank, rights)) }

    /** 改全员权限。 */
    suspend fun setPermissions(rights: TelegramMemberRights): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("chat_permissions", "$target ${contractJson.encodeToString(SetTelegramPermissions.serializer(), SetTelegramPermissions("", rights))}"),
        ) { api.permissions(peer, SetTelegramPermissions(it, rights)) }

    /** 改群名 / 简介 (至少一项)。 */
    suspend fun edit(title: String?, about: String?): TelegramWrite<TelegramCommandStatus> =
        require(title != null || about != null) { "изменить — название или описание" }.let {
            // require runs before writes.command, so edit(null, null) throws
            // IllegalArgumentException and nothing reaches writes or api; edit("X", null) goes
            // ahead and sends about as null. require returns Unit, so the outer let has nothing
            // useful in its it. Inside the api lambda, it means that lambda's own parameter, which
            // shadows the outer one. Note the argument order EditTelegramChat(about, it, title):
            // about comes first and title last, in both the intent copy and the api copy.
            writes.command(
                TelegramIntent("chat_info", "$target ${contractJson.encodeToString(EditTelegramChat.serializer(), EditTelegramChat(about, "", title))}"),
            ) { api.info(peer, EditTelegramChat(about, it, title)) }
        }

    /** 换群头像。 */
    suspend fun setPhoto(uploadId: String?): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("chat_photo", "$target ${contractJson.encodeToString(SetTelegramChatPhoto.serializer(), SetTelegramChatPhoto("", uploadId))}"),
        ) { api.photo(peer, SetTelegramChatPhoto(it, uploadId)) }

    /** 列出这个群的邀请链接。 */
    suspend fun invites(revoked: Boolean): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("invites", "$target ${contractJson.encodeToString(ListTelegramInvites.serializer(), ListTelegramInvites("", revoked))}"),
        ) { api.invites(peer, ListTelegramInvites(it, revoked)) }

    /** 创建群邀请链接。 */
    suspend fun createInvite(form: TelegramInviteForm): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("invite", "$target ${contractJson.encodeToString(CreateTelegramInvite.serializer(), form.request(""))}"),
        ) { api.createInvite(peer, form.request(it)) }

    /** 作废群邀请链接。 */
    suspend fun revokeInvite(link: String): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("invite_revoke", "$target ${contractJson.encodeToString(RevokeTelegramInvite.serializer(), RevokeTelegramInvite("", link))}"),
        ) { api.revokeInvite(peer, RevokeTelegramInvite(it, link)) }

    /** 为所有人删除这个群。 */
    suspend fun deleteForAll(): TelegramWrite<TelegramCommandStatus> =
        writes.command(
            TelegramIntent("delete_chat", "$target ${contractJson.encodeToString(TelegramLookupRequest.serializer(), TelegramLookupRequest(""))}"),
        ) { api.deleteForAll(peer, TelegramLookupRequest(it)) }
}
