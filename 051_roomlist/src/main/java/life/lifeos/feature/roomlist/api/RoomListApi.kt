/*
 * Wraps the backend's room-folder, group-invitation and invitation-email endpoints as suspend
 * calls on the injected ApiClient, which is the only state the class holds. Each method builds one
 * Endpoint from an HTTP method, a path with IDs interpolated as given, a response decoder and,
 * where needed, a body that contractJson serializes and encodeToByteArray turns into UTF-8 bytes.
 * The two calls that return a RoomFolderList, folders and reorderFolders, pass the decoded list
 * through inClientOrder, which uses automaticFirst to put automatic folders first. Results of the
 * single-folder calls (create, rename, place, remove) come back as decoded. No method depends on
 * another having run first.
 */
package life.lifeos.feature.roomlist.api

import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.DecideGroupInvitation
import life.lifeos.core.contracts.GroupInvitationList
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.RenameRoomFolder
import life.lifeos.core.contracts.ReorderRoomFolders
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.contracts.RoomFolderList
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.feature.roomlist.rules.automaticFirst

/**
 * フォルダ管理の操作面（backend /room-folders）。
 *
 * ロジックを持たない。path / method / body はすべてここで組み立てる。
 * フォルダの並びの決定は [automaticFirst] に委ねる。
 */
class RoomListApi(private val client: ApiClient) {

    /** フォルダ一覧を取得する（自動フォルダを先頭に並べる）。 */
    suspend fun folders(): RoomFolderList = inClientOrder(
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/room-folders",
                decoder = RoomFolderList.serializer(),
                query = emptyList(),
            ),
        ),
    )

    /** フォルダを作成する。 */
    suspend fun createFolder(input: CreateRoomFolder): RoomFolder = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/room-folders",
            decoder = RoomFolder.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(CreateRoomFolder.serializer(), input).encodeToByteArray(),
            ),
        ),
    )

    /** フォルダ名を変更する。 */
    suspend fun renameFolder(folderId: String, title: String): RoomFolder = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/room-folders/$folderId",
            decoder = RoomFolder.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(RenameRoomFolder.serializer(), RenameRoomFolder(title))
                    .encodeToByteArray(),
            ),
        ),
    )

    /** フォルダを削除する。 */
    suspend fun deleteFolder(folderId: String) {
        // The NoContent decoder handles the empty response, and the decoded value is thrown away,
        // so the caller gets Unit. Unlike place, this DELETE sends no body. No updated folder list
        // comes back, so a list the caller got earlier from folders() still holds the deleted
        // folder until it is fetched again or changed locally. Any failure is whatever client.send
        // reports; nothing here catches it.
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/room-folders/$folderId",
                decoder = NoContent.serializer(),
            ),
        )
    }

    /** フォルダの順序を保存する。 */
    suspend fun reorderFolders(folderIds: List<String>): RoomFolderList = inClientOrder(
        client.send(
            Endpoint(
                method = HTTPMethod.Put,
                path = "/room-folders/order",
                decoder = RoomFolderList.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(
                        ReorderRoomFolders.serializer(),
                        ReorderRoomFolders(folderIds),
                    ).encodeToByteArray(),
                ),
            ),
        ),
    )

    /** ルームをフォルダへ入れる。戻りはそのフォルダ。 */
    suspend fun place(roomId: String, folderId: String): RoomFolder = client.send(
        Endpoint(
            method = HTTPMethod.Put,
            path = "/room-folders/$folderId/rooms/$roomId",
            decoder = RoomFolder.serializer(),
            body = RequestBody.EmptyObject,
        ),
    )

    /** ルームをフォルダから外す。戻りはそのフォルダ。 */
    suspend fun remove(roomId: String, folderId: String): RoomFolder = client.send(
        Endpoint(
            method = HTTPMethod.Delete,
            path = "/room-folders/$folderId/rooms/$roomId",
            decoder = RoomFolder.serializer(),
        ),
    )

    /** 自分宛のグループ招待を取得する。 */
    suspend fun groupInvitations(): GroupInvitationList = client.send(
        Endpoint(
            method = HTTPMethod.Get,
            path = "/group-invitations",
            decoder = GroupInvitationList.serializer(),
            query = emptyList(),
        ),
    )

    /** グループ招待を承認／拒否する。 */
    suspend fun decide(invitationId: String, input: DecideGroupInvitation) {
        // The POST carries the caller's DecideGroupInvitation as JSON, and the empty NoContent
        // reply is thrown away, so the call returns Unit. It does not return the changed
        // invitation or the updated list. To see the decision in the list, the caller must call
        // groupInvitations() again or update its own copy.
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/group-invitations/$invitationId/decision",
                decoder = NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(DecideGroupInvitation.serializer(), input).encodeToByteArray(),
                ),
            ),
        )
    }

    /** 招待メールを送る。 */
    suspend fun invite(email: String): Invitation = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "/invitations",
            decoder = Invitation.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    CreateInvitation.serializer(),
                    CreateInvitation(email = email),
                ).encodeToByteArray(),
            ),
        ),
    )

    /** サーバが返した一覧を、自動フォルダが先頭に来る順へ並べ替えて包む。 */
    private fun inClientOrder(list: RoomFolderList): RoomFolderList =
        list.copy(folders = list.folders.automaticFirst)
}
