// Local stand-in for the program's server (which can't be had here): its messenger. Rooms,
// members, messages, read marks and presence are kept in memory; every write tells the members'
// open clients through the realtime channel. The agent of each main room is a member only: its
// answers come with the conversation's own stand-in.
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.UUID
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.CreateRoomInput
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.PeopleList
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.PresenceSnapshot
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RealtimeHintReason
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomAvatarPresentationInitials
import life.lifeos.core.contracts.RoomChanges
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomLastMessage
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.RoomReadState
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.StreamPeerRead

class Messenger(private val accounts: Accounts, private val realtime: Realtime) {
    private class Member(val id: String, val account: Account?, val role: RoomMemberRole) {
        var readThrough = 0L
        val name: String get() = account?.displayName ?: AGENT_NAME
    }

    private class Message(
        val id: String,
        val sequence: Long,
        val author: Member,
        val text: String,
        val clientRequestId: String,
        val threadRootId: String?,
        val createdAt: Instant,
    )

    private class Room(val id: String, val purpose: RoomInfoPurpose, val kind: RoomInfoKind, val title: String?) {
        val createdAt: Instant = Instant.now()
        val members = LinkedHashMap<String, Member>()
        val messages = mutableListOf<Message>()
        val lastActivity: Instant get() = messages.lastOrNull()?.createdAt ?: createdAt
    }

    private val rooms = LinkedHashMap<String, Room>()
    private val beats = HashMap<String, Pair<Instant, Boolean>>()

    fun rooms(viewer: Account, before: String?, unread: Boolean, muted: Boolean, replyRequired: Boolean): RoomList {
        mainRoom(viewer)
        // Nothing is muted and no agent waits for a reply here, so those filters match no room.
        val joined = rooms.values.filter { viewer.id in it.members && !muted && !replyRequired }
            .filter { !unread || unreadCount(it, viewer) > 0 }
            .sortedByDescending { it.lastActivity }
        val start = before?.let { id -> joined.indexOfFirst { it.id == id } + 1 } ?: 0
        val page = joined.drop(start).take(PAGE)
        val more = start + page.size < joined.size
        return RoomList(
            nextBefore = page.lastOrNull()?.id?.takeIf { more },
            replyExpectations = true.takeIf { replyRequired },
            rooms = page.map { entry(it, viewer) },
        )
    }

    fun mainRoom(viewer: Account): MainRoomSnapshot {
        val room = rooms.values.firstOrNull { it.purpose == RoomInfoPurpose.Main && viewer.id in it.members }
            ?: Room(UUID.randomUUID().toString(), RoomInfoPurpose.Main, RoomInfoKind.Direct, AGENT_NAME).also {
                it.members[viewer.id] = Member(viewer.id, viewer, RoomMemberRole.Owner)
                it.members["agent-${viewer.id}"] = Member("agent-${viewer.id}", null, RoomMemberRole.Member)
                rooms[it.id] = it
            }
        return snapshot(room, viewer, before = null)
    }

    fun room(viewer: Account, roomId: String, before: String?): MainRoomSnapshot = snapshot(joined(viewer, roomId), viewer, before)

    fun createRoom(viewer: Account, input: CreateRoomInput): MainRoomSnapshot {
        val room = when (input) {
            is CreateRoomInputDirect -> {
                val person = person(input.personId)
                if (person.id == viewer.id) throw Refusal(400, "room_self")
                rooms.values.firstOrNull { it.purpose == RoomInfoPurpose.Direct && it.members.keys == setOf(viewer.id, person.id) }
                    ?: newRoom(RoomInfoPurpose.Direct, RoomInfoKind.Direct, null, viewer, listOf(person))
            }
            is CreateRoomInputGroup ->
                newRoom(RoomInfoPurpose.Group, RoomInfoKind.Group, input.title, viewer, input.personIds.map(::person))
            else -> throw Refusal(400, "room_kind_unsupported")
        }
        return snapshot(room, viewer, before = null)
    }

    fun send(viewer: Account, roomId: String, input: SendRoomMessage): AcceptedRoomMessage {
        val room = joined(viewer, roomId)
        val author = room.members.getValue(viewer.id)
        // A repeated request (the outbox retrying) gets the message it already made.
        val message = room.messages.firstOrNull { it.author === author && it.clientRequestId == input.clientRequestId }
            ?: Message(
                UUID.randomUUID().toString(), (room.messages.lastOrNull()?.sequence ?: 0L) + 1, author,
                input.text, input.clientRequestId, input.threadRootId, Instant.now(),
            ).also {
                room.messages += it
                author.readThrough = it.sequence
                changed(room, RealtimeHintReason.Message)
            }
        return AcceptedRoomMessage(message = render(message, viewer))
    }

    fun markRead(viewer: Account, roomId: String, mark: MarkRoomRead): RoomReadState {
        val room = joined(viewer, roomId)
        val message = room.messages.firstOrNull { it.id == mark.messageId } ?: throw Refusal(404, "message_not_found")
        val member = room.members.getValue(viewer.id)
        if (message.sequence > member.readThrough) {
            member.readThrough = message.sequence
            changed(room, reason = null)
        }
        return RoomReadState(roomId = room.id, unreadCount = unreadCount(room, viewer))
    }

    /** The room's messages after [afterSequence], at most [limit]. */
    fun changes(viewer: Account, roomId: String, afterSequence: Long, limit: Int): RoomChanges {
        val room = joined(viewer, roomId)
        val newer = room.messages.filter { it.sequence > afterSequence }
        val page = newer.take(limit.coerceIn(1, 100))
        return RoomChanges(
            executions = emptyList(),
            hasMore = newer.size > page.size,
            members = members(room),
            messages = page.map { render(it, viewer) },
            nextAfterSequence = (page.lastOrNull()?.sequence ?: afterSequence).toString(),
            peerRead = peerRead(room, viewer),
            reacted = emptyList(),
            reactionCursor = NO_REACTIONS,
            room = info(room, viewer),
            viewerPersonId = viewer.id,
        )
    }

    fun people(viewer: Account, query: String): PeopleList {
        val q = query.trim().lowercase()
        val found = accounts.all.filter {
            it.id != viewer.id && q.isNotEmpty() && (q in it.displayName.lowercase() || q in it.email)
        }
        return PeopleList(found.map { PersonSummary(displayName = it.displayName, id = it.id) })
    }

    /** The people the viewer shares a room with. */
    fun companions(viewer: Account): PeopleList = PeopleList(
        rooms.values.filter { viewer.id in it.members }
            .flatMap { room -> room.members.values.mapNotNull { it.account } }
            .filter { it.id != viewer.id }.distinctBy { it.id }
            .map { PersonSummary(displayName = it.displayName, id = it.id) },
    )

    fun personDetail(viewer: Account, personId: String): PersonDetail {
        val person = person(personId)
        return PersonDetail(displayName = person.displayName, id = person.id, inContacts = false, isSelf = person.id == viewer.id)
    }

    fun beat(viewer: Account, visible: Boolean) {
        beats[viewer.id] = Instant.now() to visible
    }

    /** Online while a visible beat is recent; otherwise offline, with the last beat as last seen. */
    fun presence(ids: List<String>): PresenceSnapshot = PresenceSnapshot(
        people = ids.filter { accounts.byId(it) != null }.map { id ->
            val beat = beats[id]
            val online = beat != null && beat.second && beat.first.plus(ONLINE_WINDOW).isAfter(Instant.now())
            PersonPresence(id = id, lastSeenAt = beat?.first?.toString(), state = if (online) PresenceState.Online else PresenceState.Offline)
        },
        viewerHidden = false,
    )

    private fun newRoom(purpose: RoomInfoPurpose, kind: RoomInfoKind, title: String?, owner: Account, others: List<Account>): Room {
        val room = Room(UUID.randomUUID().toString(), purpose, kind, title)
        val ownerRole = if (kind == RoomInfoKind.Group) RoomMemberRole.Owner else RoomMemberRole.Member
        room.members[owner.id] = Member(owner.id, owner, ownerRole)
        others.forEach { room.members.getOrPut(it.id) { Member(it.id, it, RoomMemberRole.Member) } }
        rooms[room.id] = room
        changed(room, reason = null)
        return room
    }

    private fun person(id: String): Account = accounts.byId(id) ?: throw Refusal(404, "person_not_found")

    private fun joined(viewer: Account, roomId: String): Room =
        rooms[roomId]?.takeIf { viewer.id in it.members } ?: throw Refusal(404, "room_not_found")

    private fun changed(room: Room, reason: RealtimeHintReason?) {
        realtime.publish(
            room.members.values.mapNotNull { it.account?.id },
            RealtimeHint(kind = RealtimeHintKind.MessengerChanged, reason = reason, roomId = room.id),
        )
    }

    /** The newest page, or the page just older than the message [before]. */
    private fun snapshot(room: Room, viewer: Account, before: String?): MainRoomSnapshot {
        val limit = before?.let { id -> room.messages.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "message_not_found") }
            ?: room.messages.size
        val page = room.messages.subList(maxOf(0, limit - PAGE), limit)
        return MainRoomSnapshot(
            executions = emptyList(),
            members = members(room),
            messages = page.map { render(it, viewer) },
            olderThan = page.firstOrNull()?.id?.takeIf { limit > page.size },
            peerRead = peerRead(room, viewer),
            reactionCursor = NO_REACTIONS,
            room = info(room, viewer),
            viewerPersonId = viewer.id,
        )
    }

    private fun title(room: Room, viewer: Account): String =
        room.title ?: room.members.values.firstOrNull { it.id != viewer.id }?.name ?: viewer.displayName

    private fun avatar(room: Room): RoomAvatarPresentation =
        if (room.purpose == RoomInfoPurpose.Main) RoomAvatarPresentation.Lifeos else RoomAvatarPresentationInitials(toneKey = room.id)

    private fun info(room: Room, viewer: Account): RoomInfo {
        val owner = room.members[viewer.id]?.role == RoomMemberRole.Owner && room.kind == RoomInfoKind.Group
        return RoomInfo(
            avatar = avatar(room), canInvite = owner, canManage = owner, canPost = true,
            hasAgent = room.purpose == RoomInfoPurpose.Main, id = room.id, kind = room.kind,
            purpose = room.purpose, title = title(room, viewer), unreadCount = unreadCount(room, viewer),
        )
    }

    private fun entry(room: Room, viewer: Account): RoomEntry {
        val info = info(room, viewer)
        val last = room.messages.lastOrNull()
        return RoomEntry(
            avatar = info.avatar, canInvite = info.canInvite, canManage = info.canManage, canPost = info.canPost,
            hasAgent = info.hasAgent, id = room.id, kind = room.kind, lastActivityAt = room.lastActivity.toString(),
            lastMessage = last?.let {
                RoomLastMessage(
                    authorName = it.author.name, hasAttachments = false, id = it.id, isSelf = it.author.id == viewer.id,
                    peerRead = peerRead(room, viewer)?.let { read -> read.throughSequence.toLong() >= it.sequence },
                    text = it.text,
                )
            },
            purpose = room.purpose, title = info.title, unreadCount = info.unreadCount,
        )
    }

    private fun members(room: Room): List<RoomMember> = room.members.values.map {
        RoomMember(
            displayName = it.name, id = it.id, isMainAgent = if (it.account == null) true else null,
            kind = if (it.account == null) RoomMemberKind.Agent else RoomMemberKind.Person, role = it.role,
        )
    }

    private fun render(message: Message, viewer: Account) = RoomMessage(
        author = RoomMessageAuthor(
            displayName = message.author.name, id = message.author.id, isSelf = message.author.id == viewer.id,
            kind = if (message.author.account == null) RoomMessageAuthorKind.Agent else RoomMessageAuthorKind.Person,
        ),
        clientRequestId = message.clientRequestId,
        createdAt = message.createdAt.toString(),
        id = message.id,
        role = if (message.author.account == null) RoomMessageRole.Assistant else RoomMessageRole.User,
        sequence = message.sequence.toString(),
        text = message.text,
        threadRootId = message.threadRootId,
    )

    /** In a direct room, how far the other person has read. */
    private fun peerRead(room: Room, viewer: Account): StreamPeerRead? {
        if (room.kind != RoomInfoKind.Direct || room.purpose == RoomInfoPurpose.Main) return null
        val peer = room.members.values.firstOrNull { it.id != viewer.id } ?: return null
        return StreamPeerRead(hidden = false, throughSequence = peer.readThrough.toString())
    }

    private fun unreadCount(room: Room, viewer: Account): Long {
        val read = room.members[viewer.id]?.readThrough ?: return 0
        return room.messages.count { it.author.id != viewer.id && it.sequence > read && it.threadRootId == null }.toLong()
    }

    private companion object {
        const val AGENT_NAME = "LifeOS"
        const val PAGE = 50
        const val NO_REACTIONS = "0"
        val ONLINE_WINDOW: Duration = Duration.ofSeconds(45)
    }
}
