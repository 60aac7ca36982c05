package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.CreateGroupInviteLink
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.DmHistoryGrantStateStatus
import life.lifeos.core.contracts.GroupInvitationStatus
import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAvatarPresentationCustom
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.UpdateAgentDocumentsInput
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.ImageEncoding
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.sync.blockPerson
import life.lifeos.core.sync.unblockPerson
import life.lifeos.feature.roomdetails.api.AgentsApi
import life.lifeos.feature.roomdetails.api.DmHistoryApi
import life.lifeos.feature.roomdetails.api.RoomMembershipApi
import life.lifeos.feature.roomdetails.api.RoomSettingsApi
import life.lifeos.feature.roomdetails.join.MessengerGroupJoinApi
import life.lifeos.feature.roomlist.api.RoomListApi
import org.junit.jupiter.api.Test

/** A group's photo, invitations and agents, and a block between two people, through the program's own API classes. */
class RoomDetailsJobTest {
    @Test
    fun `an owner changes and removes the photo, revokes an invitation, and a link settles the one left`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val aliceId = bob.messenger.people("alice").people.single().id
            val group = bob.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = emptyList(), title = "Hiking")).room.id
            val settings = RoomSettingsApi(bob.messenger, group)

            val photo = byteArrayOf(1, 2, 3)
            val revision = settings.uploadAvatar(PreparedImage(photo, ImageEncoding.Png, 1, 1), null, "p-1").avatarRevision!!
            assertEquals(RoomAvatarPresentationCustom(revision), bob.messenger.room(group).room.avatar)
            assertContentEquals(photo, bob.api.sendRaw(Endpoint(HTTPMethod.Get, "/rooms/$group/avatar/content", NoContent.serializer(), emptyList())).body)
            assertEquals("avatar_changed", assertFailsWith<ApiError> { settings.removeAvatar("stale", "p-2") }.code)
            settings.removeAvatar(revision, "p-3")
            assertTrue(bob.messenger.room(group).room.avatar !is RoomAvatarPresentationCustom)

            val members = RoomMembershipApi(bob.messenger, group)
            val first = members.invite(CreateGroupInvitation("i-1", aliceId))
            assertEquals(GroupInvitationStatus.Revoked, members.revokeInvitation(first.id).status)
            assertTrue(RoomListApi(alice.api).groupInvitations().invitations.isEmpty())
            members.invite(CreateGroupInvitation("i-2", aliceId))
            val token = members.createInviteLink(CreateGroupInviteLink(clientRequestId = "l-1")).url.substringAfter("://join/")
            MessengerGroupJoinApi(alice.api).accept(token, "a-1")
            assertEquals(listOf(GroupInvitationStatus.Revoked), members.invitations().invitations.map { it.status })
            assertTrue(RoomListApi(alice.api).groupInvitations().invitations.isEmpty())
        }
    }

    @Test
    fun `group agents are added and taken out, their instructions and DM-history grant kept, and a block stops messages both ways`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val aliceId = bob.messenger.people("alice").people.single().id
            val bobId = alice.messenger.people("bob").people.single().id
            val group = bob.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = listOf(aliceId), title = "Hiking")).room.id
            val settings = RoomSettingsApi(bob.messenger, group)
            val agents = AgentsApi(bob.api)
            val created = life.lifeos.feature.roomlist.api.AgentsApi(bob.api).create(CreateAgentInput(clientRequestId = "a-1", name = "Guide")).agent

            assertEquals(true, bob.messenger.room(created.roomId).room.canEditAgentPrompt)
            settings.attachMainAgent()
            settings.attachAgent(AttachRoomAgent(clientRequestId = "at-1", sourceAgentId = created.id, sourceRevision = created.revision))
            val main = settings.roomAgents().agents.single { it.kind == RoomAgentKind.Main }
            assertEquals(bob.messenger.mainRoom().room.id, main.roomId)

            val grants = DmHistoryApi(bob.api, group)
            assertEquals(1.0, grants.request(created.id).disclosure.audienceSize)
            grants.confirm(created.id)
            assertEquals(DmHistoryGrantStateStatus.Active, grants.read(created.id).status)
            grants.revoke(created.id)
            assertEquals(DmHistoryGrantStateStatus.Absent, grants.read(created.id).status)

            assertEquals("Lead the way", agents.updateDocuments(created.id, UpdateAgentDocumentsInput("d-1", created.revision, "Lead the way")).agent.prompt)
            val conflict = assertFailsWith<ApiError> { agents.updateDocuments(created.id, UpdateAgentDocumentsInput("d-2", created.revision, "Stale")) }
            assertEquals("agent_revision_conflict", conflict.code)
            assertEquals("Be brief", agents.updateNativePrompt(UpdateNativeAgentPrompt("n-1", "Be brief")).text)
            assertEquals("native_prompt_empty", assertFailsWith<ApiError> { agents.updateNativePrompt(UpdateNativeAgentPrompt("n-2", " ")) }.code)

            settings.detachAgent(created.id)
            settings.detachOwnMainAgent()
            assertTrue(settings.roomAgents().agents.isEmpty())

            val direct = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "d-1", personId = bobId)).room.id
            bob.messenger.blockPerson(aliceId)
            alice.messenger.send(direct, SendRoomMessage(clientRequestId = "m-1", text = "Unheard"))
            assertEquals("person_blocked", assertFailsWith<ApiError> { bob.messenger.send(direct, SendRoomMessage(clientRequestId = "m-2", text = "Hi")) }.code)
            val club = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-2", personIds = emptyList(), title = "Book club")).room.id
            assertEquals("person_blocked", assertFailsWith<ApiError> { RoomMembershipApi(alice.messenger, club).addMember(bobId) }.code)
            bob.messenger.unblockPerson(aliceId)
            alice.messenger.send(direct, SendRoomMessage(clientRequestId = "m-3", text = "Heard"))
            assertEquals(listOf("Heard"), bob.messenger.room(direct).messages.map { it.text })
        }
    }
}
