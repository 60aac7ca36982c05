package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.DecideGroupInvitation
import life.lifeos.core.contracts.DecideGroupInvitationDecision
import life.lifeos.core.contracts.HideRoom
import life.lifeos.core.contracts.ReplyFeedKind
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.sync.archivedRooms
import life.lifeos.core.sync.hideRoom
import life.lifeos.core.sync.invite
import life.lifeos.core.sync.unhideRoom
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.workspacepreparation.PreparationApi
import org.junit.jupiter.api.Test

/** The chat list's jobs and the first run's workspace wait, through the program's own API classes, against the local server. */
class RoomListJobTest {
    @Test
    fun `an invited person joins the group, archives and restores it, files it in a folder, sees a reply, and leaves`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val aliceId = bob.messenger.people("alice").people.single().id
            val group = bob.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = emptyList(), title = "Hiking")).room.id

            bob.messenger.invite(group, CreateGroupInvitation(clientRequestId = "i-1", personId = aliceId))
            val inbox = RoomListApi(alice.api)
            val invitation = inbox.groupInvitations().invitations.single()
            assertEquals("Hiking", invitation.room.title)
            inbox.decide(invitation.id, DecideGroupInvitation("d-1", DecideGroupInvitationDecision.Accept))
            assertTrue(inbox.groupInvitations().invitations.isEmpty())
            assertTrue(alice.messenger.rooms().rooms.any { it.id == group })

            alice.messenger.hideRoom(group, HideRoom("h-1"))
            assertTrue(alice.messenger.rooms().rooms.none { it.id == group })
            assertEquals(listOf(group), alice.messenger.archivedRooms().rooms.map { it.id })
            assertEquals(true, alice.messenger.room(group).room.archived)
            alice.messenger.unhideRoom(group)
            assertTrue(alice.messenger.archivedRooms().rooms.isEmpty())
            assertEquals(false, alice.messenger.room(group).room.archived)

            val trips = inbox.createFolder(CreateRoomFolder(clientRequestId = "f-1", title = "Trips"))
            val work = inbox.createFolder(CreateRoomFolder(clientRequestId = "f-2", title = "Work"))
            assertEquals(listOf(group), inbox.place(group, trips.id).roomIds)
            assertEquals("Outdoors", inbox.renameFolder(trips.id, "Outdoors").title)
            assertEquals(listOf("Work", "Outdoors"), inbox.reorderFolders(listOf(work.id, trips.id)).folders.map { it.title })
            inbox.deleteFolder(work.id)
            assertEquals(listOf("Outdoors"), inbox.folders().folders.map { it.title })

            val asked = alice.messenger.send(group, SendRoomMessage(clientRequestId = "m-1", text = "Saturday?")).message.id
            bob.messenger.send(group, SendRoomMessage(clientRequestId = "m-2", text = "Yes!", replyToMessageId = asked))
            val reply = alice.messenger.replies().items.single()
            assertEquals(listOf(ReplyFeedKind.Reply), reply.kinds)
            assertEquals("Yes!", reply.message.excerpt)

            alice.messenger.leave(group, aliceId)
            assertTrue(alice.messenger.rooms().rooms.none { it.id == group })
        }
    }

    @Test
    fun `a new account's workspace waits in the queue on its first install`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val status = PreparationApi(alice.api).read()
            assertEquals(RuntimeAllocationStatusState.Queued, status.state)
            assertEquals(true, status.firstInstall)
        }
    }
}
