// Local stand-in for the program's server (which can't be had here): its messenger. Rooms,
// members, messages, read marks and presence are kept in memory; every write tells the members'
// open clients through the realtime channel. The agent of each main room answers through the
// stand-in agent (Agent.kt).
package life.lifeos.stubs.server

import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.CreateRoomFolder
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
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.contracts.RoomFolderList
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
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.RoomReadState
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.StreamPeerRead

class Messenger(private val accounts: Accounts, private val realtime: Realtime, private val agent: Agent) {
    private class Member(val id: String, val account: Account?, val role: RoomMemberRole) {
        var readThrough = 0L
        var pinnedAt: Instant? = null
        var muted = false
        var mutedUntil: Instant? = null
        var markedUnread = false
        val name: String get() = account?.displayName ?: AGENT_NAME

        /** Muted for good, or until a time still ahead. */
        val silent: Boolean get() = muted && mutedUntil.let { it == null || it.isAfter(Instant.now()) }
    }

    private class Message(
        val id: String,
        val sequence: Long,
        val author: Member,
        val text: String,
        val clientRequestId: String,
        val threadRootId: String?,
        val createdAt: Instant,
        val executionId: String? = null,
    )

    private inner class Room(val id: String, val purpose: RoomInfoPurpose, val kind: RoomInfoKind, val title: String?) : AgentRoom {
        val createdAt: Instant = Instant.now()
        val members = LinkedHashMap<String, Member>()
        val messages = mutableListOf<Message>()
        val runs = mutableListOf<Run>()
        val lastActivity: Instant get() = messages.lastOrNull()?.createdAt ?: createdAt
        val nextSequence: Long get() = (messages.lastOrNull()?.sequence ?: 0L) + 1
        val agentMember: Member? get() = members.values.firstOrNull { it.account == null }

        override val roomId: String get() = id
        override val agentId: String get() = agentMember?.id.orEmpty()
        override val agentName: String get() = agentMember?.name ?: AGENT_NAME

        override fun answer(run: Run, text: String) {
            val author = agentMember ?: return
            messages += Message(UUID.randomUUID().toString(), nextSequence, author, text, run.id, null, Instant.now(), run.id)
            changed(this, RealtimeHintReason.Answer)
        }

        override fun started(run: Run) {
            runs += run
        }

        override fun moved(run: Run) = changed(this, reason = null)
    }

    private val rooms = LinkedHashMap<String, Room>()
    private val folders = HashMap<String, LinkedHashMap<String, RoomFolder>>()
    private val beats = HashMap<String, Pair<Instant, Boolean>>()

    fun rooms(viewer: Account, before: String?, unread: Boolean, muted: Boolean, replyRequired: Boolean): RoomList {
        mainRoom(viewer)
        // No agent waits for a reply here, so that filter matches no room. Pinned rooms lead.
        val joined = rooms.values.filter { viewer.id in it.members && !replyRequired }
            .filter { !muted || it.members.getValue(viewer.id).silent }
            .filter { !unread || unreadCount(it, viewer) > 0 || it.members.getValue(viewer.id).markedUnread }
            .sortedWith(compareBy<Room>({ it.members.getValue(viewer.id).pinnedAt == null }).thenByDescending { it.lastActivity })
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
        val known = room.messages.firstOrNull { it.author === author && it.clientRequestId == input.clientRequestId }
        val message = known
            ?: Message(
                UUID.randomUUID().toString(), room.nextSequence, author,
                input.text, input.clientRequestId, input.threadRootId, Instant.now(),
            ).also {
                room.messages += it
                author.readThrough = it.sequence
                author.markedUnread = false
                changed(room, RealtimeHintReason.Message)
            }
        // In a room with an agent, each new message of the main thread starts the agent's run.
        val run = room.runs.lastOrNull { it.messageId == message.id }
            ?: if (known == null && room.agentMember != null && message.threadRootId == null) agent.take(room, message.id, message.text) else null
        return AcceptedRoomMessage(execution = run?.render(), message = render(message, viewer))
    }

    /** The run [executionId] in one of the viewer's rooms, with its room. */
    fun run(viewer: Account, executionId: String): Run =
        rooms.values.filter { viewer.id in it.members }.flatMap { it.runs }.firstOrNull { it.id == executionId }
            ?: throw Refusal(404, "execution_not_found")

    /** The viewer's pin, mute and unread mark of a room, changed by the fields the body carries. */
    fun setPreferences(viewer: Account, roomId: String, change: JsonObject): RoomPreferences {
        val room = joined(viewer, roomId)
        val member = room.members.getValue(viewer.id)
        change["pinned"]?.let { member.pinnedAt = if (flag(it)) member.pinnedAt ?: Instant.now() else null }
        change["markedUnread"]?.let { member.markedUnread = flag(it) }
        change["mute"]?.let { mute ->
            val duration = (mute as? JsonPrimitive)?.takeIf { it.isString }?.let { RoomMuteDuration.of(it.content) }
            member.muted = mute !is JsonNull
            member.mutedUntil = when (duration) {
                null, RoomMuteDuration.Forever -> null
                RoomMuteDuration.Hour -> Instant.now() + Duration.ofHours(1)
                RoomMuteDuration.EightHours -> Instant.now() + Duration.ofHours(8)
                RoomMuteDuration.Day -> Instant.now() + Duration.ofDays(1)
                RoomMuteDuration.Week -> Instant.now() + Duration.ofDays(7)
                else -> throw Refusal(400, "mute_duration_unknown")
            }
            if (mute !is JsonNull && duration == null) throw Refusal(400, "mute_duration_unknown")
        }
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged, roomId = room.id))
        return preferences(room, member)
    }

    fun markRead(viewer: Account, roomId: String, mark: MarkRoomRead): RoomReadState {
        val room = joined(viewer, roomId)
        val message = room.messages.firstOrNull { it.id == mark.messageId } ?: throw Refusal(404, "message_not_found")
        val member = room.members.getValue(viewer.id)
        if (message.sequence > member.readThrough || member.markedUnread) {
            member.readThrough = maxOf(member.readThrough, message.sequence)
            member.markedUnread = false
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
            execution = current(room),
            executions = agentRuns(room).map { it.render() },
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

    fun folders(viewer: Account) = RoomFolderList(folders[viewer.id]?.values?.toList().orEmpty())

    /** A new folder of the viewer's rooms; a repeated request id gets the folder it made. */
    fun createFolder(viewer: Account, input: CreateRoomFolder): RoomFolder {
        val own = folders.getOrPut(viewer.id) { LinkedHashMap() }
        own[input.clientRequestId]?.let { return it }
        if (input.title.isBlank()) throw Refusal(400, "invalid_title")
        input.roomIds.orEmpty().forEach { joined(viewer, it) }
        val folder = RoomFolder(id = UUID.randomUUID().toString(), roomIds = input.roomIds.orEmpty(), title = input.title.trim())
        own[input.clientRequestId] = folder
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged))
        return folder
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

    /** The runs the room still shows: all but the dismissed ones. */
    private fun agentRuns(room: Room): List<Run> = room.runs.filter { !it.dismissed }

    /** The run still under way, the newest first. */
    private fun current(room: Room) = room.runs.lastOrNull { it.live }?.render()

    private fun flag(value: kotlinx.serialization.json.JsonElement): Boolean =
        (value as? JsonPrimitive)?.booleanOrNull ?: throw Refusal(400, "bad_request")

    private fun preferences(room: Room, member: Member) = RoomPreferences(
        markedUnread = member.markedUnread, muted = member.silent, mutedUntil = member.mutedUntil?.takeIf { member.silent }?.toString(),
        pinned = member.pinnedAt != null, pinnedAt = member.pinnedAt?.toString(), roomId = room.id,
    )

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
            execution = current(room),
            executions = agentRuns(room).map { it.render() },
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
        val prefs = preferences(room, room.members.getValue(viewer.id))
        return RoomInfo(
            avatar = avatar(room), canInvite = owner, canManage = owner, canPost = true, canRunAgent = room.agentMember != null,
            hasAgent = room.agentMember != null, id = room.id, kind = room.kind, muted = prefs.muted, mutedUntil = prefs.mutedUntil,
            pinned = prefs.pinned, pinnedAt = prefs.pinnedAt, purpose = room.purpose, title = title(room, viewer),
            unreadCount = unreadCount(room, viewer),
        )
    }

    private fun entry(room: Room, viewer: Account): RoomEntry {
        val info = info(room, viewer)
        val last = room.messages.lastOrNull()
        return RoomEntry(
            avatar = info.avatar, canInvite = info.canInvite, canManage = info.canManage, canPost = info.canPost,
            canRunAgent = info.canRunAgent, hasAgent = info.hasAgent, id = room.id, kind = room.kind,
            lastActivityAt = room.lastActivity.toString(), markedUnread = room.members.getValue(viewer.id).markedUnread,
            muted = info.muted, mutedUntil = info.mutedUntil, pinned = info.pinned, pinnedAt = info.pinnedAt,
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
        executionId = message.executionId,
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
