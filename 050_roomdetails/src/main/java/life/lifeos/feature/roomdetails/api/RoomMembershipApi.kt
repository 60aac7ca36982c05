/*
 * Runs membership operations for a single room fixed at construction: members, leaving, roles,
 * invitations, invite links and ownership. Most methods build an Endpoint under base and send it
 * through messenger.client, decoding the reply into the matching contract type. addMember, invite
 * and deleteOwned instead call helper extensions on MessengerApi from core.sync, and leave calls
 * messenger.leave, each given this roomId. Every POST body is its input object encoded with
 * contractJson into UTF-8 bytes. The only state is roomId and the base path derived from it, so
 * calls need no particular order.
 */
package life.lifeos.feature.roomdetails.api

import life.lifeos.core.contracts.ChangeGroupMemberRole
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.CreateGroupInviteLink
import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.contracts.GroupDeletionReceipt
import life.lifeos.core.contracts.GroupDepartureReceipt
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.GroupInvitationList
import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.contracts.GroupInviteLinkList
import life.lifeos.core.contracts.GroupMemberRoleReceipt
import life.lifeos.core.contracts.GroupOwnershipTransferReceipt
import life.lifeos.core.contracts.IssuedGroupInviteLink
import life.lifeos.core.contracts.LeaveOwnedGroup
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.TransferGroupOwnership
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.addMember
import life.lifeos.core.sync.deleteOwnedGroup
import life.lifeos.core.sync.invite

/**
 * Namespaced room-membership surface for one room.
 *
 * Add/remove members, leave, role changes, invitations, invite links and ownership.
 * Add, invite and delete go through the shared room helpers; the rest goes through the messenger's client.
 */
class RoomMembershipApi(private val messenger: MessengerApi, private val roomId: String) {
    /**
     * Computed once from roomId, and every direct endpoint here is built on it; for example,
     * roomId "r1" and removeMember("p2") give "/rooms/r1/members/p2".
     */
    private val base = "/rooms/$roomId"

    /**
     * Delegates to the shared helper with this roomId and returns a MainRoomSnapshot, the same
     * type removeMember decodes.
     */
    suspend fun addMember(personId: String): MainRoomSnapshot = messenger.addMember(roomId, personId)
    /**
     * Sends a DELETE for the member and decodes the reply as the room snapshot.
     */
    suspend fun removeMember(personId: String): MainRoomSnapshot =
        messenger.client.send(Endpoint(HTTPMethod.Delete, "$base/members/$personId", MainRoomSnapshot.serializer()))
    /**
     * The viewer id is passed in by the caller, and because the body is a block, nothing from
     * messenger.leave is returned.
     */
    suspend fun leave(viewerId: String) {
        messenger.leave(roomId, viewerId)
    }

    /**
     * The target path names no member; the whole ChangeGroupMemberRole input is serialized as the
     * JSON body.
     */
    suspend fun changeRole(input: ChangeGroupMemberRole): GroupMemberRoleReceipt =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "$base/member-role",
                GroupMemberRoleReceipt.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(ChangeGroupMemberRole.serializer(), input).encodeToByteArray()),
            ),
        )

    /**
     * A GET that passes emptyList() as the extra Endpoint argument, as the inviteLinks read does.
     */
    suspend fun invitations(): GroupInvitationList =
        messenger.client.send(Endpoint(HTTPMethod.Get, "$base/invitations", GroupInvitationList.serializer(), emptyList()))
    suspend fun invite(input: CreateGroupInvitation): GroupInvitation = messenger.invite(roomId, input)
    /**
     * Deletes by invitation id and returns the GroupInvitation decoded from the reply.
     */
    suspend fun revokeInvitation(invitationId: String): GroupInvitation =
        messenger.client.send(Endpoint(HTTPMethod.Delete, "$base/invitations/$invitationId", GroupInvitation.serializer()))

    suspend fun inviteLinks(): GroupInviteLinkList =
        messenger.client.send(Endpoint(HTTPMethod.Get, "$base/invite-links", GroupInviteLinkList.serializer(), emptyList()))
    /**
     * Returns IssuedGroupInviteLink, a different type from the GroupInviteLink that
     * revokeInviteLink decodes.
     */
    suspend fun createInviteLink(input: CreateGroupInviteLink): IssuedGroupInviteLink =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "$base/invite-links",
                IssuedGroupInviteLink.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CreateGroupInviteLink.serializer(), input).encodeToByteArray()),
            ),
        )
    suspend fun revokeInviteLink(linkId: String): GroupInviteLink =
        messenger.client.send(Endpoint(HTTPMethod.Delete, "$base/invite-links/$linkId", GroupInviteLink.serializer()))

    /**
     * Both ownership calls POST under the ownership/ prefix with their input serialized as the
     * body.
     */
    suspend fun transferOwnership(input: TransferGroupOwnership): GroupOwnershipTransferReceipt =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "$base/ownership/transfer",
                GroupOwnershipTransferReceipt.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(TransferGroupOwnership.serializer(), input).encodeToByteArray()),
            ),
        )
    suspend fun leaveOwned(input: LeaveOwnedGroup): GroupDepartureReceipt =
        messenger.client.send(
            Endpoint(
                HTTPMethod.Post,
                "$base/ownership/leave",
                GroupDepartureReceipt.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(LeaveOwnedGroup.serializer(), input).encodeToByteArray()),
            ),
        )
    /**
     * Goes through the shared deleteOwnedGroup helper rather than a direct endpoint, passing
     * roomId along with the input.
     */
    suspend fun deleteOwned(input: DeleteOwnedGroup): GroupDeletionReceipt = messenger.deleteOwnedGroup(roomId, input)
}
