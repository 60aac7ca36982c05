package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AddContactInput
import life.lifeos.core.contracts.ChangeGroupMemberRole
import life.lifeos.core.contracts.CreateGroupInviteLink
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.CreateThreadTopic
import life.lifeos.core.contracts.GroupMemberRole
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.UpdateGroupInput
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.addContact
import life.lifeos.core.sync.blockPerson
import life.lifeos.core.sync.contacts
import life.lifeos.core.sync.removeContact
import life.lifeos.core.sync.replaceContactAlias
import life.lifeos.core.sync.searchContacts
import life.lifeos.core.sync.unblockPerson
import life.lifeos.feature.roomdetails.api.RoomMembershipApi
import life.lifeos.feature.roomdetails.api.RoomSettingsApi
import life.lifeos.feature.roomdetails.api.RoomTopicsApi
import life.lifeos.feature.roomdetails.join.MessengerGroupJoinApi
import org.junit.jupiter.api.Test

/** Room details, a person's card and the contact book, through the program's own API classes, against the local server. */
class PeopleJobTest {
    @Test
    fun `an owner renames a group and manages its members, and a member keeps, renames, blocks and drops a contact`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val aliceId = bob.messenger.people("alice").people.single().id
            val bobId = alice.messenger.people("bob").people.single().id
            val group = bob.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = emptyList(), title = "Hiking")).room.id

            val settings = RoomSettingsApi(bob.messenger, group)
            val renamed = settings.updateGroup(UpdateGroupInput(description = "Saturdays", title = "Trail crew")).room
            assertEquals("Trail crew" to "Saturdays", renamed.title to renamed.description)
            assertFails { settings.updateGroup(UpdateGroupInput(title = " ")) }
            assertEquals("Trail crew", bob.messenger.room(group).room.title)

            val members = RoomMembershipApi(bob.messenger, group)
            assertTrue(members.addMember(aliceId).members.any { it.id == aliceId })
            members.changeRole(ChangeGroupMemberRole(clientRequestId = "r-1", personId = aliceId, role = GroupMemberRole.Admin))
            assertEquals(RoomMemberRole.Admin, alice.messenger.room(group).members.single { it.id == aliceId }.role)
            assertFails { RoomMembershipApi(alice.messenger, group).removeMember(bobId) }

            alice.messenger.addContact(AddContactInput(personId = bobId))
            alice.messenger.replaceContactAlias(bobId, "Bobby")
            assertEquals(listOf("Bobby"), alice.messenger.contacts().contacts.map { it.alias })
            assertEquals(listOf(listOf(bobId), listOf(bobId)), listOf("bobby", "bob@example.test").map { alice.messenger.searchContacts(it).contacts.map { c -> c.id } })
            assertEquals("Bobby" to true, alice.messenger.person(bobId).let { it.displayName to it.inContacts })
            alice.messenger.blockPerson(bobId)
            assertEquals(true, alice.messenger.person(bobId).blockedByMe)
            alice.messenger.unblockPerson(bobId)
            assertEquals(false, alice.messenger.person(bobId).blockedByMe)
            alice.messenger.removeContact(bobId)
            assertTrue(alice.messenger.contacts().contacts.isEmpty())

            assertTrue(members.removeMember(aliceId).members.none { it.id == aliceId })

            val link = members.createInviteLink(CreateGroupInviteLink(clientRequestId = "l-1", maxUses = 1.0))
            val token = link.url.substringAfter("://join/")
            val join = MessengerGroupJoinApi(alice.api)
            assertEquals(1.0, join.preview(token).room.memberCount)
            assertEquals(group, join.accept(token, "a-1").roomId)
            assertTrue(alice.messenger.room(group).members.any { it.id == aliceId })
            assertEquals(listOf(1.0), members.inviteLinks().links.map { it.uses })
            assertEquals("invite_link_exhausted", assertFailsWith<ApiError.Failure> { join.preview(token) }.failure.code)

            val topics = RoomTopicsApi(alice.messenger, group)
            assertEquals(listOf("Gear"), topics.create(CreateThreadTopic(clientRequestId = "t-1", name = "Gear")).threads.map { it.name })
            assertFails { topics.create(CreateThreadTopic(clientRequestId = "t-2", name = "")) }
        }
    }
}
