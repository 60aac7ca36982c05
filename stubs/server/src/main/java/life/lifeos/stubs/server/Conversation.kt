// Local stand-in for the program's server (which can't be had here): the endpoints of an open
// conversation beyond sending and reading (Messenger.kt): message actions, pins, readers, search,
// reports, history clearing, threads, files (uploaded in one request or in parts through an upload
// session; the bytes are kept in memory and served back as they were sent), and the slash
// commands of agent rooms; the queue of messages waiting for an agent room's agent; the agent
// drafts the agent proposes; the library of the files of all the viewer's rooms; and group calls
// in people's groups, whose media room is the in-process LiveKit stand-in (stubs/livekit), reached
// with the access this server signs for it.
package life.lifeos.stubs.server

import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import life.lifeos.core.contracts.AgentDraftState
import life.lifeos.core.contracts.AgentDraftStateCreated
import life.lifeos.core.contracts.AgentDraftStateDeleted
import life.lifeos.core.contracts.MaterialLibraryFilter
import life.lifeos.core.contracts.MaterialLibraryItem
import life.lifeos.core.contracts.MaterialLibraryPage
import life.lifeos.core.contracts.QueuedRoomMessage
import life.lifeos.core.contracts.ReorderRoomMessageQueue
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.contracts.RoomMessageQueue
import life.lifeos.core.contracts.SteeredRoomMessage
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.CreateArtifactFromUpload
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.CreateUploadSession
import life.lifeos.core.contracts.DeleteRoomMessages
import life.lifeos.core.contracts.EditRoomMessage
import life.lifeos.core.contracts.ForwardRoomMessage
import life.lifeos.core.contracts.MessageMarkerRequest
import life.lifeos.core.contracts.NativeChatCommandCatalogState
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptor
import life.lifeos.core.contracts.NativeChatCommandDescriptorArgumentsValue
import life.lifeos.core.contracts.NativeChatCommandDescriptorArgumentsValueType
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandDescriptorObservation
import life.lifeos.core.contracts.NativeChatCommandDescriptorQuota
import life.lifeos.core.contracts.NativeChatCommandEffect
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeChatContextActions
import life.lifeos.core.contracts.NativeChatContextAvailability
import life.lifeos.core.contracts.NativeChatContextHistory
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.UgcReportResponse
import life.lifeos.core.contracts.UploadSession
import life.lifeos.core.contracts.UploadSessionRoomTarget
import life.lifeos.core.contracts.UploadSessionState
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer

/** The files uploaded to rooms, with their bytes, and the upload sessions still under way. */
class Uploads(private val messenger: Messenger) {
    private class Session(val owner: String, val roomId: String, val declared: CreateUploadSession, val id: String = UUID.randomUUID().toString()) {
        val expiresAt: Instant = Instant.now() + Duration.ofHours(1)
        val parts = HashMap<Long, ByteArray>()
        var state: UploadSessionState = UploadSessionState.Open
        var failure: String? = null
        var artifact: RoomArtifact? = null
        val partCount: Long get() = maxOf(1, (declared.bytes + PART_BYTES - 1) / PART_BYTES)
    }

    private val bytes = HashMap<String, ByteArray>()
    private val sessions = HashMap<String, Session>()

    /** Each uploader's artifacts by request id, so a repeated upload gets the artifact it made. */
    private val requests = HashMap<Pair<String, String>, RoomArtifact>()

    /** A file sent in one multipart request: a `clientRequestId` field and a `file` part. */
    fun upload(viewer: Account, roomId: String, contentType: String?, body: ByteArray): RoomArtifact {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: throw Refusal(400, "multipart_required")
        var requestId: String? = null
        var file: Triple<String, String, ByteArray>? = null
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                when (name) {
                    "clientRequestId" -> requestId = part.body.readUtf8()
                    "file" -> file = Triple(
                        Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "file",
                        part.headers["Content-Type"] ?: "application/octet-stream",
                        part.body.readByteArray(),
                    )
                }
            }
        }
        val (name, mime, content) = file ?: throw Refusal(400, "file_required")
        return store(viewer, roomId, requestId ?: throw Refusal(400, "client_request_id_required"), name, mime, content)
    }

    fun open(viewer: Account, input: CreateUploadSession): UploadSession {
        val roomId = (input.target as? UploadSessionRoomTarget)?.roomId ?: throw Refusal(400, "upload_target_unsupported")
        messenger.room(viewer, roomId, before = null)
        if (input.bytes <= 0) throw Refusal(400, "upload_empty")
        sessions.values.firstOrNull { it.owner == viewer.id && it.declared.clientRequestId == input.clientRequestId }?.let { return render(it) }
        return render(Session(viewer.id, roomId, input).also { sessions[it.id] = it })
    }

    fun session(viewer: Account, id: String): UploadSession = render(own(viewer, id))

    fun cancel(viewer: Account, id: String) {
        sessions.remove(own(viewer, id).id)
    }

    /** One part of the file; every part but the last is [PART_BYTES] long. */
    fun part(viewer: Account, id: String, number: Long, content: ByteArray): UploadSession {
        val session = own(viewer, id)
        if (session.state != UploadSessionState.Open) throw Refusal(409, "upload_session_not_open")
        val expected = minOf(PART_BYTES, session.declared.bytes - (number - 1) * PART_BYTES)
        if (number !in 1..session.partCount || content.size.toLong() != expected) throw Refusal(400, "upload_session_part_invalid")
        session.parts[number] = content
        return render(session)
    }

    /** Joins the parts; the session completes when all are there and the digest, if declared, matches. */
    fun complete(viewer: Account, id: String): UploadSession {
        val session = own(viewer, id)
        if (session.state != UploadSessionState.Open) return render(session)
        if (session.parts.size.toLong() != session.partCount) throw Refusal(409, "upload_session_parts_missing")
        val content = (1..session.partCount).fold(Buffer()) { buffer, n -> buffer.write(session.parts.getValue(n)) }.readByteArray()
        val expected = session.declared.sha256
        if (expected != null && !expected.equals(sha256(content), ignoreCase = true)) {
            session.state = UploadSessionState.Failed
            session.failure = "upload_session_checksum_mismatch"
        } else {
            session.state = UploadSessionState.Complete
            bytes[session.id] = content
        }
        session.parts.clear()
        return render(session)
    }

    fun fromUpload(viewer: Account, roomId: String, input: CreateArtifactFromUpload): RoomArtifact {
        val session = own(viewer, input.uploadId)
        if (session.roomId != roomId) throw Refusal(404, "upload_session_unknown")
        if (session.state != UploadSessionState.Complete) throw Refusal(409, "upload_session_not_complete")
        return session.artifact ?: store(viewer, roomId, input.clientRequestId, session.declared.name, session.declared.mime, bytes.getValue(session.id))
            .also { session.artifact = it }
    }

    /** The bytes of an uploaded file, if any. */
    fun bytesOf(artifactId: String): ByteArray? = bytes[artifactId]

    /** The bytes of a file in one of the viewer's rooms. */
    fun content(viewer: Account, roomId: String, artifactId: String): Pair<RoomArtifact, ByteArray> =
        messenger.artifact(viewer, roomId, artifactId) to (bytes[artifactId] ?: throw Refusal(404, "artifact_not_found"))

    private fun store(viewer: Account, roomId: String, requestId: String, name: String, mime: String, content: ByteArray): RoomArtifact {
        requests[viewer.id to requestId]?.let { return it }
        if (content.isEmpty()) throw Refusal(400, "upload_empty")
        return messenger.addArtifact(viewer, roomId) {
            RoomArtifact(
                bytes = content.size.toLong(), id = UUID.randomUUID().toString(), kind = RoomArtifactKind.File, mime = mime, name = name,
                presentation = RoomArtifactPresentation.Requested, preview = ArtifactPreview.Absent, sha256 = sha256(content),
                source = RoomArtifactSource.Upload,
            )
        }.also {
            bytes[it.id] = content
            requests[viewer.id to requestId] = it
        }
    }

    private fun own(viewer: Account, id: String): Session =
        sessions[id]?.takeIf { it.owner == viewer.id } ?: throw Refusal(404, "upload_session_unknown")

    private fun render(session: Session) = UploadSession(
        bytes = session.declared.bytes, expiresAt = session.expiresAt.toString(), failure = session.failure, id = session.id,
        mime = session.declared.mime, name = session.declared.name, partBytes = PART_BYTES, parts = session.partCount,
        received = session.parts.keys.sorted(), sha256 = session.declared.sha256, state = session.state,
        target = UploadSessionRoomTarget(roomId = session.roomId),
    )

    private companion object {
        const val PART_BYTES = 8L * 1024 * 1024
    }
}

/**
 * The slash commands of agent rooms that the stand-in agent can carry out: a new conversation
 * (the viewer's history cleared), a retry of the last message, and a goal kept per room.
 */
class Commands(private val messenger: Messenger) {
    private val goals = HashMap<Pair<String, String>, String>()

    /** Each viewer's receipts by request id, so a repeated request gets the answer it had. */
    private val receipts = HashMap<Pair<String, String>, NativeChatCommandReceipt>()

    fun context(viewer: Account, roomId: String): NativeChatContext {
        val room = messenger.room(viewer, roomId, before = null).room
        val (history, running) = messenger.activity(viewer, roomId)
        return NativeChatContext(
            actions = NativeChatContextActions(schedules = false, stop = running),
            availability = if (room.canRunAgent) NativeChatContextAvailability.Ready else NativeChatContextAvailability.Unavailable,
            bindingVersion = REVISION,
            commands = if (room.canRunAgent) NativeChatCommandCatalogStateReady(CATALOG, REVISION) else NativeChatCommandCatalogState.Unavailable,
            history = if (history) NativeChatContextHistory.Available else NativeChatContextHistory.Empty,
        )
    }

    fun receipt(viewer: Account, roomId: String, clientRequestId: String): NativeChatCommandReceipt? {
        messenger.activity(viewer, roomId)
        return receipts[viewer.id to clientRequestId]
    }

    fun run(viewer: Account, roomId: String, command: CreateNativeChatCommand): NativeChatCommandReceipt {
        receipts[viewer.id to command.clientRequestId]?.let { return it }
        if (command.catalogRevision != REVISION) throw Refusal(409, "command_catalog_stale")
        if (CATALOG.none { it.id == command.commandId }) throw Refusal(404, "command_unknown")
        if (!messenger.room(viewer, roomId, before = null).room.canRunAgent) throw Refusal(409, "command_unavailable")
        val key = viewer.id to roomId
        var failure: String? = null
        val output = when (command.commandId) {
            "conversation.clear" -> messenger.clearHistory(viewer, roomId, ClearRoomHistory(forEveryone = false)).let { "Started a new conversation." }
            "conversation.retry" -> if (messenger.retry(viewer, roomId)) "Running your last message again." else null.also { failure = "command_nothing_to_retry" }
            "goal.set" -> {
                val goal = ((command.arguments["text"] as? JsonPrimitive)?.content ?: command.text)?.trim()
                if (goal.isNullOrEmpty()) throw Refusal(400, "command_argument_required")
                goals[key] = goal
                "Goal set: $goal"
            }
            "goal.status" -> goals[key]?.let { "Your goal: $it" } ?: "No goal is set."
            else -> goals.remove(key)?.let { "Goal “$it” cleared." } ?: "No goal was set."
        }
        return NativeChatCommandReceipt(
            catalogRevision = REVISION, clientRequestId = command.clientRequestId, code = failure, commandId = command.commandId,
            id = UUID.randomUUID().toString(), output = output,
            status = if (failure == null) TaskProposalStatus.Completed else TaskProposalStatus.Failed,
        ).also { receipts[viewer.id to command.clientRequestId] = it }
    }

    private companion object {
        const val REVISION = "1"
        val CATALOG = listOf(
            command("conversation.clear", "New conversation", NativeChatCommandEffect.HistoryMutation),
            command("conversation.retry", "Retry the last message", NativeChatCommandEffect.HistoryMutation),
            command(
                "goal.set", "Set a goal", NativeChatCommandEffect.StateMutation,
                mapOf("text" to NativeChatCommandDescriptorArgumentsValue(required = true, type = NativeChatCommandDescriptorArgumentsValueType.String)),
            ),
            command("goal.status", "Goal status", NativeChatCommandEffect.Read),
            command("goal.clear", "Clear the goal", NativeChatCommandEffect.StateMutation),
        )

        fun command(id: String, title: String, effect: NativeChatCommandEffect, arguments: Map<String, NativeChatCommandDescriptorArgumentsValue> = emptyMap()) =
            NativeChatCommandDescriptor(
                arguments = arguments, availability = NativeChatCommandDescriptorAvailability.Ready, effect = effect, id = id,
                observation = NativeChatCommandDescriptorObservation.CommandResult, quota = NativeChatCommandDescriptorQuota.Absent,
                requiresSession = false, title = title,
            )
    }
}

/** Reports of messages and people, kept as they were sent; a repeated request id gets the report it made. */
class Reports(private val messenger: Messenger, private val accounts: Accounts) {
    private class Report(val id: String, val reporter: String, val subjectKind: String, val subjectId: String, val reason: String, val comment: String?)

    private val reports = mutableListOf<Report>()
    private val requests = HashMap<Pair<String, String>, Report>()

    /** A report of a person, a message or an agent's answer (`subjectKind` `person`, `message` or `agent_message`). */
    fun report(viewer: Account, body: JsonObject): UgcReportResponse {
        fun field(name: String) = (body[name] as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotEmpty() }
        val request = field("clientRequestId")
        request?.let { requests[viewer.id to it] }?.let { return UgcReportResponse(it.id) }
        val kind = field("subjectKind") ?: throw Refusal(400, "report_subject_required")
        val subject = field("subjectId") ?: throw Refusal(400, "report_subject_required")
        val reason = field("reason") ?: throw Refusal(400, "report_reason_required")
        val known = when (kind) {
            "person" -> accounts.byId(subject) != null && subject != viewer.id
            "message", "agent_message" -> messenger.sees(viewer, subject)
            else -> false
        }
        if (!known) throw Refusal(404, "report_subject_not_found")
        val report = Report(UUID.randomUUID().toString(), viewer.id, kind, subject, reason, field("comment"))
        reports += report
        request?.let { requests[viewer.id to it] = report }
        return UgcReportResponse(report.id)
    }
}

/** The messages of an agent room waiting for its agent (Agent.kt keeps the order): their sender reorders or steers them. */
class MessageQueues(private val messenger: Messenger, private val agent: Agent) {
    fun reorder(viewer: Account, roomId: String, input: ReorderRoomMessageQueue): RoomMessageQueue {
        val room = messenger.joined(viewer, roomId)
        if (input.messageIds.any { id -> room.messages.firstOrNull { it.id == id }?.author?.id != viewer.id }) throw Refusal(403, "message_not_yours")
        val queue = agent.reorder(room.id, input.messageIds)
        return RoomMessageQueue(
            items = queue.map { run ->
                QueuedRoomMessage(run.id, run.messageId, room.messages.firstOrNull { it.id == run.messageId }?.author?.id == viewer.id, agent.steerOf(run.messageId)?.state)
            },
            roomId = room.id,
        )
    }

    fun steer(viewer: Account, messageId: String): SteeredRoomMessage {
        val (room, message) = messenger.rooms.values.filter { viewer.id in it.members }
            .firstNotNullOfOrNull { room -> room.messages.firstOrNull { it.id == messageId }?.let { room to it } }
            ?: throw Refusal(404, "message_not_found")
        if (message.author.id != viewer.id) throw Refusal(403, "message_not_yours")
        agent.steer(room.runs.lastOrNull { it.messageId == message.id } ?: throw Refusal(409, "message_not_queued"))
        return SteeredRoomMessage(messenger.render(message, viewer, room))
    }
}

/**
 * The state of the agent drafts the agent made (Artifacts.kt, the kind word `agent`): proposed,
 * superseded by a newer draft in the room, created (an agent made from it, found by the request id
 * the card sends), or deleted (that agent gone since).
 */
class AgentDrafts(private val messenger: Messenger, private val rooms: Rooms) {
    private val created = HashMap<Pair<String, String>, String>()

    fun state(viewer: Account, roomId: String, artifactId: String): AgentDraftState {
        val artifact = messenger.artifact(viewer, roomId, artifactId).takeIf { it.mime == DRAFT_MIME } ?: throw Refusal(404, "artifact_not_found")
        val key = viewer.id to artifact.id
        rooms.agents.values.firstOrNull { it.owner.id == viewer.id && it.request == "agent-draft-${artifact.sha256}" }?.let {
            created[key] = it.id
            return AgentDraftStateCreated(agentId = it.id, roomId = it.roomId)
        }
        created[key]?.let { return AgentDraftStateDeleted(agentId = it) }
        val newest = messenger.joined(viewer, roomId).artifacts.values.last { it.mime == DRAFT_MIME }
        return if (newest.id == artifact.id) AgentDraftState.Proposed else AgentDraftState.Superseded
    }

    private companion object {
        const val DRAFT_MIME = "application/vnd.lifeos.agent-draft+json"
    }
}

/** The files of all the viewer's rooms, newest first: those whose name holds [search], of one facet, a page at a time. */
internal fun Messenger.library(viewer: Account, search: String, filter: MaterialLibraryFilter, cursor: String?): MaterialLibraryPage {
    val media = listOf("image/", "video/", "audio/")
    val facet: (RoomMaterial) -> Boolean = when (filter) {
        MaterialLibraryFilter.All -> { _ -> true }
        MaterialLibraryFilter.Media -> { m -> media.any { m.mime.startsWith(it) } }
        MaterialLibraryFilter.Documents -> { m -> media.none { m.mime.startsWith(it) } && m.source != RoomArtifactSource.Agent }
        MaterialLibraryFilter.Results -> { m -> m.source == RoomArtifactSource.Agent }
        else -> throw Refusal(400, "material_filter_invalid")
    }
    val items = rooms.values.filter { viewer.id in it.members }
        .flatMap { room -> materials(viewer, room.id).materials.map { MaterialLibraryItem(it, room.id) } }
        .filter { facet(it.material) && it.material.name.contains(search.trim(), ignoreCase = true) }
        .sortedByDescending { it.material.createdAt }
    val from = cursor?.toIntOrNull()?.takeIf { it in 0..items.size } ?: if (cursor == null) 0 else throw Refusal(400, "cursor_invalid")
    val page = items.drop(from).take(LIBRARY_PAGE)
    return MaterialLibraryPage(page, (from + page.size).takeIf { it < items.size }?.toString())
}

private const val LIBRARY_PAGE = 30

internal fun StubServer.Call.conversationRoutes(uploads: Uploads, commands: Commands, reports: Reports): MockResponse? = with(server) {
    val messenger = server.messenger
    when {
        at("PUT", "rooms", "*", "queue", "order") -> json(queues.reorder(viewer(), segments[1], body<ReorderRoomMessageQueue>()))
        at("POST", "messages", "*", "steer") -> json(queues.steer(viewer(), segments[1]))
        at("GET", "artifacts") ->
            json(messenger.library(viewer(), query("q").orEmpty(), MaterialLibraryFilter.of(query("filter") ?: "all"), query("cursor")))
        at("GET", "rooms", "*", "agent-drafts", "*") -> json(agentDrafts.state(viewer(), segments[1], segments[3]))
        at("PATCH", "messages", "*") -> json(messenger.edit(viewer(), segments[1], body<EditRoomMessage>()))
        at("DELETE", "messages", "*") -> json(messenger.delete(viewer(), segments[1]))
        at("POST", "messages", "*", "hide") -> json(messenger.hide(viewer(), segments[1]))
        at("POST", "messages", "*", "reactions") -> json(messenger.react(viewer(), segments[1], body<SetMessageReaction>()))
        at("POST", "rooms", "*", "forwards") -> json(messenger.forward(viewer(), segments[1], body<ForwardRoomMessage>()))
        at("POST", "rooms", "*", "messages", "delete") -> json(messenger.deleteMessages(viewer(), segments[1], body<DeleteRoomMessages>()))
        at("GET", "rooms", "*", "pins") -> json(messenger.pins(viewer(), segments[1]))
        at("PUT", "rooms", "*", "pins", "*") -> json(messenger.pin(viewer(), segments[1], segments[3], pinned = true))
        at("DELETE", "rooms", "*", "pins", "*") -> json(messenger.pin(viewer(), segments[1], segments[3], pinned = false))
        at("GET", "rooms", "*", "messages", "*", "readers") -> json(messenger.readers(viewer(), segments[1], segments[3]))
        at("GET", "rooms", "*", "messages", "*", "context") -> json(messenger.context(viewer(), segments[1], segments[3]))
        at("POST", "rooms", "*", "message-markers") -> json(messenger.markers(viewer(), segments[1], body<MessageMarkerRequest>().messageIds))
        at("GET", "search", "messages") -> json(messenger.search(viewer(), query("q").orEmpty(), query("roomId"), query("before")))
        at("DELETE", "rooms", "*", "history") -> json(messenger.clearHistory(viewer(), segments[1], body<ClearRoomHistory>()))
        at("GET", "rooms", "*", "threads", "*") -> json(messenger.thread(viewer(), segments[1], segments[3], query("before")))
        at("GET", "rooms", "*", "threads", "*", "changes") -> json(
            messenger.threadChanges(
                viewer(), segments[1], segments[3], query("afterSequence")?.toLong() ?: 0, query("afterReaction")?.toLong() ?: 0,
            ),
        )
        at("GET", "rooms", "*", "artifacts") -> json(messenger.materials(viewer(), segments[1]))
        at("POST", "rooms", "*", "artifacts") ->
            json(uploads.upload(viewer(), segments[1], request.headers["Content-Type"], request.body?.toByteArray() ?: ByteArray(0)))
        at("GET", "rooms", "*", "artifacts", "*", "content") -> uploads.content(viewer(), segments[1], segments[3]).let { (artifact, content) ->
            MockResponse.Builder().code(200).setHeader("Content-Type", artifact.mime)
                .setHeader("Content-Disposition", "inline; filename=\"${artifact.name}\"").body(Buffer().write(content)).build()
        }
        at("POST", "uploads") -> json(uploads.open(viewer(), body<CreateUploadSession>()))
        at("GET", "uploads", "*") -> json(uploads.session(viewer(), segments[1]))
        at("DELETE", "uploads", "*") -> uploads.cancel(viewer(), segments[1]).let { empty() }
        at("PUT", "uploads", "*", "parts", "*") ->
            json(uploads.part(viewer(), segments[1], segments[3].toLong(), request.body?.toByteArray() ?: ByteArray(0)))
        at("POST", "uploads", "*", "complete") -> json(uploads.complete(viewer(), segments[1]))
        at("POST", "rooms", "*", "artifacts", "from-upload") -> json(uploads.fromUpload(viewer(), segments[1], body<CreateArtifactFromUpload>()))
        at("POST", "ugc", "reports") -> json(reports.report(viewer(), body<JsonObject>()))
        at("GET", "rooms", "*", "context") -> json(commands.context(viewer(), segments[1]))
        at("GET", "rooms", "*", "commands") -> json(commands.receipt(viewer(), segments[1], query("clientRequestId").orEmpty()))
        at("POST", "rooms", "*", "commands") -> json(commands.run(viewer(), segments[1], body<CreateNativeChatCommand>()))
        else -> null
    }
}

/** The SHA-256 of [content] in lower-case hex, as the client names files and skill texts. */
internal fun sha256(content: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(content).joinToString("") { "%02x".format(it) }
