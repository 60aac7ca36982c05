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
import life.lifeos.core.contracts.AgentContextAfterClear
import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.CreateRoomInput
import life.lifeos.core.contracts.CreateRoomInputChannel
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputLifeos
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.DeleteRoomMessages
import life.lifeos.core.contracts.EditRoomMessage
import life.lifeos.core.contracts.ForwardRoomMessage
import life.lifeos.core.contracts.ForwardedOrigin
import life.lifeos.core.contracts.HiddenMessage
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.MessageContext
import life.lifeos.core.contracts.MessageMarkerWithReplyCount
import life.lifeos.core.contracts.MessageMarkersWithReplyCount
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.MessageReactionTally
import life.lifeos.core.contracts.MessageReader
import life.lifeos.core.contracts.MessageReaders
import life.lifeos.core.contracts.MessageSearchHit
import life.lifeos.core.contracts.MessageSearchHitMessage
import life.lifeos.core.contracts.MessageSearchPage
import life.lifeos.core.contracts.MessageSearchRemaining
import life.lifeos.core.contracts.PeopleList
import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.PinnedMessage
import life.lifeos.core.contracts.PresenceSnapshot
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.QuotedMessage
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RealtimeHintReason
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArchiveSummary
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomAvatarPresentationCustom
import life.lifeos.core.contracts.RoomAvatarPresentationInitials
import life.lifeos.core.contracts.RoomChanges
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.contracts.RoomFolderList
import life.lifeos.core.contracts.RoomHistoryCleared
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoExternalAgent
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomLastMessage
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.contracts.RoomMaterials
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.RoomMessageServiceEvent
import life.lifeos.core.contracts.RoomMessageServiceEventKind
import life.lifeos.core.contracts.RoomMessagesDeleted
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomPins
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.RoomReadState
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.VoiceTranscript
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.contracts.StreamPeerRead
import life.lifeos.core.contracts.ThreadChanges
import life.lifeos.core.contracts.ThreadSnapshot

class Messenger(private val accounts: Accounts, private val realtime: Realtime, private val agent: Agent) {
    internal class Member(val id: String, val account: Account?, var role: RoomMemberRole) {
        var readThrough = 0L

        /** Archived by this member through the given sequence; a newer message brings the room back. */
        var hiddenThrough: Long? = null

        /** The name of an agent member other than the main agent. */
        var agentName: String? = null
        var pinnedAt: Instant? = null
        var muted = false
        var mutedUntil: Instant? = null
        var markedUnread = false
        val name: String get() = account?.displayName ?: agentName ?: AGENT_NAME

        /** Muted for good, or until a time still ahead. */
        val silent: Boolean get() = muted && mutedUntil.let { it == null || it.isAfter(Instant.now()) }
    }

    internal class Message(
        val id: String,
        val sequence: Long,
        val author: Member,
        var text: String,
        val clientRequestId: String,
        val threadRootId: String?,
        val createdAt: Instant,
        val executionId: String? = null,
        val replyTo: Message? = null,
        val forwardedFrom: String? = null,
        val artifacts: List<RoomArtifact> = emptyList(),
    ) {
        var editedAt: Instant? = null
        var deletedAt: Instant? = null

        /** The transcript of the voice note the message carries (Voice.kt). */
        var voice: VoiceTranscript? = null

        /** The record of the call the message stands for (Calls.kt), as its author, the caller, sees it. */
        var call: RoomMessageCall? = null

        /** What the agent reads: the text, or the transcript of a voice note sent alone. */
        val request: String get() = text.ifBlank { voice?.text.orEmpty() }

        /** The room's change count when the message last changed after it was posted; 0 for none. */
        var revision = 0L

        /** Each reaction's emoji, with the members who gave it. */
        val reactions = LinkedHashMap<String, LinkedHashSet<String>>()

        /** The members who hid the message from their own view. */
        val hiddenFor = HashSet<String>()
    }

    internal class Pin(val at: Instant, val by: Member)

    internal inner class Room(val id: String, val purpose: RoomInfoPurpose, val kind: RoomInfoKind, var title: String?) : AgentRoom {
        val createdAt: Instant = Instant.now()
        var description: String? = null

        /** For an external-agent room: the outside agent it talks to. */
        var externalAgent: RoomInfoExternalAgent? = null

        /** The revision of the room's own photo, null while it has none. */
        var avatarRevision: String? = null
        val members = LinkedHashMap<String, Member>()
        val messages = mutableListOf<Message>()
        val runs = mutableListOf<Run>()

        /** The count of changes to messages already posted (edits, deletions, reactions): the reaction cursor. */
        var revisions = 0L
        val pins = LinkedHashMap<String, Pin>()

        /** How far each member cleared the history for themselves. */
        val clearedThrough = HashMap<String, Long>()

        /** The files uploaded to the room, sent with a message or still waiting for one. */
        val artifacts = LinkedHashMap<String, RoomArtifact>()
        val lastActivity: Instant get() = messages.lastOrNull()?.createdAt ?: createdAt
        val nextSequence: Long get() = (messages.lastOrNull()?.sequence ?: 0L) + 1
        val agentMember: Member? get() = members.values.firstOrNull { it.account == null }

        override val roomId: String get() = id
        override val agentId: String get() = agentMember?.id.orEmpty()
        override val agentName: String get() = agentMember?.name ?: AGENT_NAME

        override fun answer(run: Run, text: String) {
            val author = agentMember ?: return
            val asker = messages.firstOrNull { it.id == run.messageId }?.author?.account
            // The files first: making one may post to the room (a task's request, Tasks.kt).
            val files = agentFiles(this, asker, run.request)
            messages += Message(UUID.randomUUID().toString(), nextSequence, author, text, run.id, null, Instant.now(), run.id, artifacts = files)
            changed(this, RealtimeHintReason.Answer)
        }

        override fun started(run: Run) {
            runs += run
        }

        override fun moved(run: Run) = changed(this, reason = null)

        override fun steered(run: Run) {
            messages.firstOrNull { it.id == run.messageId }?.let { it.revision = ++revisions }
            changed(this, reason = null)
        }
    }

    /**
     * Refuses a new message or call of [Account] in a room, or names the members a new message is
     * hidden from (People.kt: a block between the two people of a direct chat).
     */
    internal var gate: (Account, Room) -> Set<String> = { _, _ -> emptySet() }

    /** Whether the room's agent is one the viewer made and so may rename and instruct (Rooms.kt). */
    internal var ownsAgent: (Room, Account) -> Boolean = { _, _ -> false }

    /** The files the agent makes for the message it answers (Artifacts.kt). */
    internal var agentFiles: (Room, Account?, String) -> List<RoomArtifact> = { _, _, _ -> emptyList() }

    /** The bytes of an uploaded file (Conversation.kt's uploads). */
    internal var heard: (String) -> ByteArray? = { null }

    internal val rooms = LinkedHashMap<String, Room>()
    internal val folders = HashMap<String, LinkedHashMap<String, RoomFolder>>()
    private val beats = HashMap<String, Pair<Instant, Boolean>>()

    fun rooms(viewer: Account, before: String?, unread: Boolean, muted: Boolean, replyRequired: Boolean, archived: Boolean = false): RoomList {
        mainRoom(viewer)
        // No agent waits for a reply here, so that filter matches no room. Pinned rooms lead.
        val joined = rooms.values.filter { viewer.id in it.members && !replyRequired }
            .filter { !muted || it.members.getValue(viewer.id).silent }
            .filter { archived == hidden(it, viewer) }
            .filter { !unread || unreadCount(it, viewer) > 0 || it.members.getValue(viewer.id).markedUnread }
            .sortedWith(compareBy<Room>({ it.members.getValue(viewer.id).pinnedAt == null }).thenByDescending { it.lastActivity })
        val start = before?.let { id -> joined.indexOfFirst { it.id == id } + 1 } ?: 0
        val page = joined.drop(start).take(PAGE)
        val more = start + page.size < joined.size
        val shelved = rooms.values.filter { viewer.id in it.members && hidden(it, viewer) }
        return RoomList(
            // The main list tells how many chats wait in the archive.
            archive = shelved.takeIf { !archived && it.isNotEmpty() }?.let { list ->
                RoomArchiveSummary(
                    count = list.size.toLong(), mentionCount = 0.0, titles = list.map { title(it, viewer) },
                    unreadCount = list.sumOf { unreadCount(it, viewer) },
                )
            },
            nextBefore = page.lastOrNull()?.id?.takeIf { more },
            replyExpectations = true.takeIf { replyRequired },
            rooms = page.map { entry(it, viewer) },
        )
    }

    /** Archived by the viewer, and no message came after. */
    private fun hidden(room: Room, viewer: Account) = room.members.getValue(viewer.id).hiddenThrough.let { it != null && it >= room.nextSequence - 1 }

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
            is CreateRoomInputChannel -> newRoom(RoomInfoPurpose.Channel, RoomInfoKind.Group, input.title, viewer, emptyList())
            // A quick chat: the viewer and the main agent.
            is CreateRoomInputLifeos -> newRoom(RoomInfoPurpose.Lifeos, RoomInfoKind.Direct, input.title ?: AGENT_NAME, viewer, emptyList())
                .also { it.members["agent-${viewer.id}"] = Member("agent-${viewer.id}", null, RoomMemberRole.Member) }
            else -> throw Refusal(400, "room_kind_unsupported")
        }
        return snapshot(room, viewer, before = null)
    }

    /** Posts the viewer's message; with [call], the record of a call the viewer made (Calls.kt), which starts no run of the agent. */
    fun send(viewer: Account, roomId: String, input: SendRoomMessage, call: RoomMessageCall? = null): AcceptedRoomMessage {
        val room = joined(viewer, roomId)
        val author = room.members.getValue(viewer.id)
        // A repeated request (the outbox retrying) gets the message it already made.
        val known = room.messages.firstOrNull { it.author === author && it.clientRequestId == input.clientRequestId }
        val unheardBy = if (known == null) gate(viewer, room) else emptySet()
        val message = known
            ?: Message(
                UUID.randomUUID().toString(), room.nextSequence, author,
                input.text, input.clientRequestId, input.threadRootId, Instant.now(),
                replyTo = input.replyToMessageId?.let { id -> message(room, id) },
                artifacts = input.attachmentIds.orEmpty().map { room.artifacts[it] ?: throw Refusal(404, "artifact_not_found") },
            ).also {
                it.call = call
                if (it.text.isBlank() && it.artifacts.isEmpty() && call == null) throw Refusal(400, "message_empty")
                // A note of sound alone is a voice note, and is transcribed.
                if (it.text.isBlank()) it.voice = it.artifacts.firstOrNull { a -> a.mime.startsWith("audio/") }?.let { a -> heard(a.id) }
                    ?.let(Transcriber::transcript)
                it.hiddenFor += unheardBy
                // A thread's first reply changes its root, which now has replies.
                it.threadRootId?.let { root -> message(room, root).revision = ++room.revisions }
                room.messages += it
                author.readThrough = it.sequence
                author.markedUnread = false
                changed(room, RealtimeHintReason.Message)
            }
        // In a room with an agent, each new message of the main thread starts the agent's run.
        val run = room.runs.lastOrNull { it.messageId == message.id }
            ?: if (known == null && room.agentMember != null && message.threadRootId == null && call == null) agent.take(room, message.id, message.request) else null
        return AcceptedRoomMessage(execution = run?.render(), message = render(message, viewer))
    }

    /** Every run of the agents in the viewer's rooms, oldest first. */
    fun runs(viewer: Account): List<Run> = rooms.values.filter { viewer.id in it.members }.flatMap { it.runs }.sortedBy { it.startedAt }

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

    /**
     * The room's messages after [afterSequence], at most [limit], and the ones already posted that
     * changed after the change count [afterReaction].
     */
    fun changes(viewer: Account, roomId: String, afterSequence: Long, limit: Int, afterReaction: Long = 0): RoomChanges {
        val room = joined(viewer, roomId)
        val shown = shown(room, viewer)
        val newer = shown.filter { it.sequence > afterSequence }
        val page = newer.take(limit.coerceIn(1, 100))
        return RoomChanges(
            execution = current(room),
            executions = agentRuns(room).map { it.render() },
            hasMore = newer.size > page.size,
            hidden = room.messages.filter { viewer.id in it.hiddenFor }.map { it.id }.ifEmpty { null },
            historyClearedThrough = room.clearedThrough[viewer.id]?.toString(),
            members = members(room),
            messages = page.map { render(it, viewer) },
            nextAfterSequence = (page.lastOrNull()?.sequence ?: afterSequence).toString(),
            peerRead = peerRead(room, viewer),
            reacted = shown.filter { it.sequence <= afterSequence && it.revision > afterReaction }.map { render(it, viewer) },
            reactionCursor = room.revisions.toString(),
            room = info(room, viewer),
            viewerPersonId = viewer.id,
        )
    }

    /** The author's new text of their message. */
    fun edit(viewer: Account, messageId: String, edit: EditRoomMessage): RoomMessage {
        val (room, message) = own(viewer, messageId)
        if (edit.text.isBlank()) throw Refusal(400, "message_empty")
        message.text = edit.text
        message.editedAt = Instant.now()
        return revised(room, message, viewer)
    }

    /** The author's message deleted for everyone: it stays as a deleted mark. */
    fun delete(viewer: Account, messageId: String): RoomMessage {
        val (room, message) = own(viewer, messageId)
        message.deletedAt = message.deletedAt ?: Instant.now()
        message.text = ""
        room.pins.remove(message.id)
        return revised(room, message, viewer)
    }

    /** Deletes several messages: for everyone (the viewer's own only), or from the viewer's view. */
    fun deleteMessages(viewer: Account, roomId: String, input: DeleteRoomMessages): RoomMessagesDeleted {
        val room = joined(viewer, roomId)
        val messages = input.messageIds.map { message(room, it) }
        if (input.forEveryone) {
            messages.forEach { own(viewer, it.id) }
            messages.forEach { delete(viewer, it.id) }
        } else {
            messages.forEach { it.hiddenFor += viewer.id }
            realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged, roomId = room.id))
        }
        return RoomMessagesDeleted(forEveryone = input.forEveryone, messageIds = messages.map { it.id }, roomId = room.id)
    }

    /** Hides a message from the viewer's own view. */
    fun hide(viewer: Account, messageId: String): HiddenMessage {
        val (room, message) = located(viewer, messageId)
        message.hiddenFor += viewer.id
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged, roomId = room.id))
        return HiddenMessage(messageId = message.id, roomId = room.id)
    }

    /** Sets or takes back the viewer's reaction [SetMessageReaction.emoji]. */
    fun react(viewer: Account, messageId: String, reaction: SetMessageReaction): RoomMessage {
        val (room, message) = located(viewer, messageId)
        if (message.deletedAt != null) throw Refusal(409, "message_deleted")
        val by = message.reactions.getOrPut(reaction.emoji.raw) { LinkedHashSet() }
        if (reaction.mine) by += viewer.id else by -= viewer.id
        return revised(room, message, viewer)
    }

    /** A copy of a message the viewer can see, posted by the viewer in [roomId]. */
    fun forward(viewer: Account, roomId: String, input: ForwardRoomMessage): RoomMessage {
        val room = joined(viewer, roomId)
        val (_, source) = located(viewer, input.sourceMessageId)
        if (source.deletedAt != null) throw Refusal(409, "message_deleted")
        val author = room.members.getValue(viewer.id)
        val message = room.messages.firstOrNull { it.author === author && it.clientRequestId == input.clientRequestId }
            ?: Message(
                UUID.randomUUID().toString(), room.nextSequence, author, source.text, input.clientRequestId, null, Instant.now(),
                forwardedFrom = source.forwardedFrom ?: source.author.name, artifacts = source.artifacts,
            ).also {
                room.messages += it
                author.readThrough = it.sequence
                changed(room, RealtimeHintReason.Message)
            }
        return render(message, viewer, room)
    }

    fun pins(viewer: Account, roomId: String): RoomPins {
        val room = joined(viewer, roomId)
        return RoomPins(room.pins.map { (id, pin) -> PinnedMessage(render(message(room, id), viewer, room), pin.at.toString(), summary(pin.by)) }.reversed())
    }

    fun pin(viewer: Account, roomId: String, messageId: String, pinned: Boolean): RoomPins {
        val room = joined(viewer, roomId)
        val message = message(room, messageId)
        if (pinned && message.deletedAt != null) throw Refusal(409, "message_deleted")
        if (pinned) room.pins.getOrPut(message.id) { Pin(Instant.now(), room.members.getValue(viewer.id)) } else room.pins.remove(message.id)
        changed(room, reason = null)
        return pins(viewer, roomId)
    }

    /** The room's other people who have read the message, by how far each has read. */
    fun readers(viewer: Account, roomId: String, messageId: String): MessageReaders {
        val room = joined(viewer, roomId)
        val message = message(room, messageId)
        val readers = room.members.values.filter { it.account != null && it !== message.author && it.readThrough >= message.sequence }
        return MessageReaders(
            messageId = message.id, roomId = room.id,
            readers = readers.map { MessageReader(displayName = it.name, id = it.id, kind = RoomMemberKind.Person) },
        )
    }

    /** The messages around [messageId], for a jump to it. */
    fun context(viewer: Account, roomId: String, messageId: String): MessageContext {
        val room = joined(viewer, roomId)
        val shown = shown(room, viewer).filter { it.threadRootId == null }
        val at = shown.indexOfFirst { it.id == messageId }.takeIf { it >= 0 } ?: throw Refusal(404, "message_not_found")
        val from = maxOf(0, at - PAGE / 2)
        val to = minOf(shown.size, at + PAGE / 2 + 1)
        return MessageContext(
            anchorMessageId = messageId,
            execution = current(room),
            executions = agentRuns(room).map { it.render() },
            historyClearedThrough = room.clearedThrough[viewer.id]?.toString(),
            members = members(room),
            messages = shown.subList(from, to).map { render(it, viewer, room) },
            newerThan = shown[to - 1].id.takeIf { to < shown.size },
            olderThan = shown[from].id.takeIf { from > 0 },
            peerRead = peerRead(room, viewer),
            reactionCursor = room.revisions.toString(),
            room = info(room, viewer),
            viewerPersonId = viewer.id,
        )
    }

    /** Messages with [query] in their text, newest first, in one room or all the viewer's rooms. */
    fun search(viewer: Account, query: String, roomId: String?, before: String?): MessageSearchPage {
        val q = query.trim().lowercase()
        if (q.isEmpty()) throw Refusal(400, "search_query_empty")
        val scope = roomId?.let { listOf(joined(viewer, it)) } ?: rooms.values.filter { viewer.id in it.members }
        val hits = scope.flatMap { room -> shown(room, viewer).filter { it.deletedAt == null && q in it.text.lowercase() }.map { room to it } }
            .sortedByDescending { it.second.createdAt }
        val start = before?.let { id -> hits.indexOfFirst { it.second.id == id } + 1 } ?: 0
        val page = hits.drop(start).take(SEARCH_PAGE)
        val rest = hits.size - start - page.size
        return MessageSearchPage(
            messages = page.map { (room, message) ->
                MessageSearchHit(
                    MessageSearchHitMessage(
                        author = author(message.author, viewer), createdAt = message.createdAt.toString(),
                        excerpt = message.text.take(EXCERPT), id = message.id, threadRootId = message.threadRootId,
                    ),
                    info(room, viewer),
                )
            },
            nextBefore = page.lastOrNull()?.second?.id?.takeIf { rest > 0 },
            remaining = MessageSearchRemaining(rest.toLong(), exact = true).takeIf { rest > 0 },
        )
    }

    /** Clears the history through a message (or all of it), for the viewer or for every member. */
    fun clearHistory(viewer: Account, roomId: String, input: ClearRoomHistory): RoomHistoryCleared {
        val room = joined(viewer, roomId)
        val through = input.throughMessageId?.let { message(room, it).sequence } ?: room.messages.lastOrNull()?.sequence ?: 0
        val forEveryone = input.forEveryone == true
        val who = if (forEveryone) room.members.keys else setOf(viewer.id)
        who.forEach { room.clearedThrough[it] = maxOf(room.clearedThrough[it] ?: 0, through) }
        room.pins.keys.removeAll { id -> message(room, id).sequence <= through && forEveryone }
        if (forEveryone) changed(room, reason = null) else realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.MessengerChanged, roomId = room.id))
        return RoomHistoryCleared(
            agentContext = if (room.agentMember != null) AgentContextAfterClear.NotApplicable else null,
            forEveryone = forEveryone, roomId = room.id, throughSequence = through.toString(),
        )
    }

    /** Whether each message has replies in its thread. */
    fun markers(viewer: Account, roomId: String, messageIds: List<String>): MessageMarkersWithReplyCount {
        val room = joined(viewer, roomId)
        return MessageMarkersWithReplyCount(
            messageIds.mapNotNull { id -> room.messages.firstOrNull { it.id == id } }.map { root ->
                val replies = shown(room, viewer).count { it.threadRootId == root.id }
                MessageMarkerWithReplyCount(hasReplies = replies > 0, id = root.id, replyCount = replies.toDouble(), unreadReplyCount = 0.0)
            },
        )
    }

    /** The thread of [rootId]: its replies, newest page or before the reply [before]. */
    fun thread(viewer: Account, roomId: String, rootId: String, before: String?): ThreadSnapshot {
        val room = joined(viewer, roomId)
        val root = message(room, rootId)
        val replies = shown(room, viewer).filter { it.threadRootId == root.id }
        val limit = before?.let { id -> replies.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "message_not_found") }
            ?: replies.size
        val page = replies.subList(maxOf(0, limit - PAGE), limit)
        return ThreadSnapshot(
            messages = page.map { render(it, viewer, room) },
            olderThan = page.firstOrNull()?.id?.takeIf { limit > page.size },
            reactionCursor = room.revisions.toString(),
            room = info(room, viewer),
            root = render(root, viewer, room),
        )
    }

    fun threadChanges(viewer: Account, roomId: String, rootId: String, afterSequence: Long, afterReaction: Long): ThreadChanges {
        val room = joined(viewer, roomId)
        val root = message(room, rootId)
        val replies = shown(room, viewer).filter { it.threadRootId == root.id }
        val page = replies.filter { it.sequence > afterSequence }.take(100)
        return ThreadChanges(
            hasMore = replies.count { it.sequence > afterSequence } > page.size,
            hidden = room.messages.filter { it.threadRootId == root.id && viewer.id in it.hiddenFor }.map { it.id }.ifEmpty { null },
            messages = page.map { render(it, viewer, room) },
            nextAfterSequence = (page.lastOrNull()?.sequence ?: afterSequence).toString(),
            reacted = replies.filter { it.sequence <= afterSequence && it.revision > afterReaction }.map { render(it, viewer, room) },
            reactionCursor = room.revisions.toString(),
            room = info(room, viewer),
            root = render(root, viewer, room),
        )
    }

    /** Whether the message [messageId] is in one of the viewer's rooms. */
    fun sees(viewer: Account, messageId: String): Boolean = rooms.values.any { viewer.id in it.members && it.messages.any { m -> m.id == messageId } }

    /** Runs the agent again on the viewer's last message of the room's main thread; false when there is none. */
    fun retry(viewer: Account, roomId: String): Boolean {
        val room = joined(viewer, roomId)
        val last = shown(room, viewer).lastOrNull { it.author.id == viewer.id && it.threadRootId == null && it.deletedAt == null }
        if (room.agentMember == null || last == null) return false
        if (room.runs.any { it.live }) throw Refusal(409, "execution_running")
        agent.take(room, last.id, last.request)
        return true
    }

    /** Whether the viewer sees any message in the room, and whether its agent is at work. */
    fun activity(viewer: Account, roomId: String): Pair<Boolean, Boolean> {
        val room = joined(viewer, roomId)
        return shown(room, viewer).isNotEmpty() to room.runs.any { it.live }
    }

    /** Keeps a file the viewer uploaded to a room, for a message to carry; a repeated request id gets the same one. */
    fun addArtifact(viewer: Account, roomId: String, make: () -> RoomArtifact): RoomArtifact {
        val room = joined(viewer, roomId)
        return make().also { room.artifacts[it.id] = it }
    }

    /** The room's files that messages carry, newest first. */
    fun materials(viewer: Account, roomId: String): RoomMaterials {
        val room = joined(viewer, roomId)
        return RoomMaterials(
            complete = true,
            materials = shown(room, viewer).filter { it.deletedAt == null }.reversed().flatMap { message ->
                message.artifacts.map {
                    RoomMaterial(
                        authorName = message.author.name, bytes = it.bytes, createdAt = message.createdAt.toString(), id = it.id,
                        kind = it.kind, messageId = message.id, mime = it.mime, name = it.name, presentation = it.presentation,
                        preview = it.preview, sha256 = it.sha256, source = it.source,
                    )
                }
            },
        )
    }

    /** Whether the viewer may read the file [artifactId] of [roomId]. */
    fun artifact(viewer: Account, roomId: String, artifactId: String): RoomArtifact =
        joined(viewer, roomId).artifacts[artifactId] ?: throw Refusal(404, "artifact_not_found")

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

    internal fun newRoom(purpose: RoomInfoPurpose, kind: RoomInfoKind, title: String?, owner: Account, others: List<Account>): Room {
        val room = Room(UUID.randomUUID().toString(), purpose, kind, title)
        // Groups, channels and quick chats belong to whoever made them.
        val ownerRole = if (kind == RoomInfoKind.Group || purpose == RoomInfoPurpose.Lifeos) RoomMemberRole.Owner else RoomMemberRole.Member
        room.members[owner.id] = Member(owner.id, owner, ownerRole)
        others.forEach { room.members.getOrPut(it.id) { Member(it.id, it, RoomMemberRole.Member) } }
        rooms[room.id] = room
        changed(room, reason = null)
        return room
    }

    /** The runs the room still shows: all but the dismissed ones. */
    private fun agentRuns(room: Room): List<Run> = room.runs.filter { !it.dismissed }

    /** The run at work, else the newest still under way. */
    private fun current(room: Room) = (agent.working(room.id) ?: room.runs.lastOrNull { it.live })?.render()

    private fun flag(value: kotlinx.serialization.json.JsonElement): Boolean =
        (value as? JsonPrimitive)?.booleanOrNull ?: throw Refusal(400, "bad_request")

    private fun preferences(room: Room, member: Member) = RoomPreferences(
        markedUnread = member.markedUnread, muted = member.silent, mutedUntil = member.mutedUntil?.takeIf { member.silent }?.toString(),
        pinned = member.pinnedAt != null, pinnedAt = member.pinnedAt?.toString(), roomId = room.id,
    )

    internal fun person(id: String): Account = accounts.byId(id) ?: throw Refusal(404, "person_not_found")

    internal fun joined(viewer: Account, roomId: String): Room =
        rooms[roomId]?.takeIf { viewer.id in it.members } ?: throw Refusal(404, "room_not_found")

    internal fun changed(room: Room, reason: RealtimeHintReason?) {
        realtime.publish(
            room.members.values.mapNotNull { it.account?.id },
            RealtimeHint(kind = RealtimeHintKind.MessengerChanged, reason = reason, roomId = room.id),
        )
    }

    /** The newest page, or the page just older than the message [before]. */
    internal fun snapshot(room: Room, viewer: Account, before: String?): MainRoomSnapshot {
        val shown = shown(room, viewer)
        val limit = before?.let { id -> shown.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "message_not_found") }
            ?: shown.size
        val page = shown.subList(maxOf(0, limit - PAGE), limit)
        return MainRoomSnapshot(
            execution = current(room),
            executions = agentRuns(room).map { it.render() },
            historyClearedThrough = room.clearedThrough[viewer.id]?.toString(),
            members = members(room),
            messages = page.map { render(it, viewer) },
            olderThan = page.firstOrNull()?.id?.takeIf { limit > page.size },
            peerRead = peerRead(room, viewer),
            reactionCursor = room.revisions.toString(),
            room = info(room, viewer),
            viewerPersonId = viewer.id,
        )
    }

    private fun title(room: Room, viewer: Account): String =
        room.title ?: room.members.values.firstOrNull { it.id != viewer.id }?.name ?: viewer.displayName

    private fun avatar(room: Room): RoomAvatarPresentation = room.avatarRevision?.let(::RoomAvatarPresentationCustom) ?:
        if (room.purpose == RoomInfoPurpose.Main) RoomAvatarPresentation.Lifeos else RoomAvatarPresentationInitials(toneKey = room.id)

    internal fun info(room: Room, viewer: Account): RoomInfo {
        val owner = room.members[viewer.id]?.role == RoomMemberRole.Owner && room.kind == RoomInfoKind.Group
        val prefs = preferences(room, room.members.getValue(viewer.id))
        return RoomInfo(
            archived = hidden(room, viewer), avatar = avatar(room), canEditAgentPrompt = ownsAgent(room, viewer), canInvite = owner, canManage = owner, canPost = true,
            canRunAgent = room.agentMember != null, description = room.description,
            externalAgent = room.externalAgent, hasAgent = room.agentMember != null, id = room.id, kind = room.kind, muted = prefs.muted, mutedUntil = prefs.mutedUntil,
            ownedByViewer = room.members[viewer.id]?.role == RoomMemberRole.Owner,
            pinned = prefs.pinned, pinnedAt = prefs.pinnedAt, purpose = room.purpose, title = title(room, viewer),
            unreadCount = unreadCount(room, viewer),
        )
    }

    internal fun entry(room: Room, viewer: Account): RoomEntry {
        val info = info(room, viewer)
        val last = shown(room, viewer).lastOrNull { it.deletedAt == null }
        return RoomEntry(
            avatar = info.avatar, canInvite = info.canInvite, canManage = info.canManage, canPost = info.canPost,
            canRunAgent = info.canRunAgent, externalAgent = room.externalAgent, hasAgent = info.hasAgent, id = room.id, kind = room.kind,
            lastActivityAt = room.lastActivity.toString(), markedUnread = room.members.getValue(viewer.id).markedUnread,
            muted = info.muted, mutedUntil = info.mutedUntil, ownedByViewer = info.ownedByViewer, pinned = info.pinned, pinnedAt = info.pinnedAt,
            lastMessage = last?.let {
                RoomLastMessage(
                    authorName = it.author.name, call = callSeenBy(it, viewer), hasAttachments = false, id = it.id, isSelf = it.author.id == viewer.id,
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

    internal fun render(message: Message, viewer: Account, room: Room? = null) = RoomMessage(
        artifacts = message.artifacts.takeIf { message.deletedAt == null }?.ifEmpty { null },
        author = author(message.author, viewer),
        call = callSeenBy(message, viewer),
        clientRequestId = message.clientRequestId,
        createdAt = message.createdAt.toString(),
        deletedAt = message.deletedAt?.toString(),
        editedAt = message.editedAt?.toString(),
        executionId = message.executionId,
        forwardedFrom = message.forwardedFrom?.let(::ForwardedOrigin),
        hasReplies = (room ?: rooms.values.firstOrNull { message in it.messages })?.messages?.any { it.threadRootId == message.id },
        id = message.id,
        reactions = message.reactions.filterValues { it.isNotEmpty() }
            .map { (emoji, by) -> MessageReactionTally(by.size.toLong(), MessageReaction.of(emoji), viewer.id in by) }.ifEmpty { null },
        replyTo = message.replyTo?.let {
            QuotedMessage(authorName = it.author.name, deleted = it.deletedAt != null, excerpt = it.text.take(EXCERPT), id = it.id)
        },
        role = if (message.author.account == null) RoomMessageRole.Assistant else RoomMessageRole.User,
        sequence = message.sequence.toString(),
        serviceEvent = message.call?.let { RoomMessageServiceEvent(actorName = message.author.name, kind = RoomMessageServiceEventKind.Call) },
        steer = agent.steerOf(message.id),
        text = message.text,
        threadRootId = message.threadRootId,
        voice = message.voice,
    )

    /** A call record is incoming to all but the caller who posted it. */
    private fun callSeenBy(message: Message, viewer: Account) = message.call?.copy(incoming = message.author.id != viewer.id)

    internal fun author(member: Member, viewer: Account) = RoomMessageAuthor(
        displayName = member.name, id = member.id, isSelf = member.id == viewer.id,
        kind = if (member.account == null) RoomMessageAuthorKind.Agent else RoomMessageAuthorKind.Person,
    )

    /** The messages the viewer sees: not hidden by them, and after what they cleared. */
    private fun shown(room: Room, viewer: Account): List<Message> {
        val cleared = room.clearedThrough[viewer.id] ?: 0
        return room.messages.filter { it.sequence > cleared && viewer.id !in it.hiddenFor }
    }

    /** The message [id] in one of the viewer's rooms, with its room. */
    private fun located(viewer: Account, id: String): Pair<Room, Message> =
        rooms.values.filter { viewer.id in it.members }.firstNotNullOfOrNull { room -> room.messages.firstOrNull { it.id == id }?.let { room to it } }
            ?: throw Refusal(404, "message_not_found")

    /** The viewer's own message, not yet deleted. */
    private fun own(viewer: Account, id: String): Pair<Room, Message> = located(viewer, id).also { (_, message) ->
        if (message.author.id != viewer.id) throw Refusal(403, "message_not_yours")
        if (message.deletedAt != null) throw Refusal(409, "message_deleted")
    }

    /** Counts a change to a posted message and tells the members. */
    private fun revised(room: Room, message: Message, viewer: Account): RoomMessage {
        message.revision = ++room.revisions
        changed(room, reason = null)
        return render(message, viewer, room)
    }

    private fun summary(member: Member) = PersonSummary(displayName = member.name, id = member.id)

    private fun message(room: Room, id: String): Message =
        room.messages.firstOrNull { it.id == id } ?: throw Refusal(404, "message_not_found")

    /** How far the other person (in a group: the furthest of the others) has read. */
    private fun peerRead(room: Room, viewer: Account): StreamPeerRead? {
        if (room.purpose == RoomInfoPurpose.Main) return null
        // In a group, how far the one who read furthest has read; who read each message is in its readers.
        val peer = room.members.values.filter { it.id != viewer.id && it.account != null }.maxByOrNull { it.readThrough } ?: return null
        return StreamPeerRead(hidden = false, throughSequence = peer.readThrough.toString())
    }

    internal fun unreadCount(room: Room, viewer: Account): Long {
        val read = room.members[viewer.id]?.readThrough ?: return 0
        return room.messages.count { it.author.id != viewer.id && it.sequence > read && it.threadRootId == null && viewer.id !in it.hiddenFor }.toLong()
    }

    private companion object {
        const val AGENT_NAME = "LifeOS"
        const val PAGE = 50
        const val EXCERPT = 120
        const val SEARCH_PAGE = 20
        val ONLINE_WINDOW: Duration = Duration.ofSeconds(45)
    }
}
