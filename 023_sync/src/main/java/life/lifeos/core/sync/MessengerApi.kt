/*
 * Wraps the messenger's HTTP endpoints as suspend calls on one ApiClient. Each method builds an
 * Endpoint from an HTTP method, a path with the ids spliced in, optional query items or a JSON
 * body, and the serializer for the expected reply, then hands it to client.send. Request bodies
 * are encoded with contractJson and sent as UTF-8 bytes. Artifact upload, content and preview go
 * through sendRaw instead: upload can report progress and decode its own reply, and the two
 * downloads return the raw HTTPResponse. Only send attaches the device timezone header and may
 * stretch the timeout, and rooms rejects a reply-required listing the server does not confirm.
 */
package life.lifeos.core.sync

import java.time.ZoneId
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.CreateRoomInput
import life.lifeos.core.contracts.EditRoomMessage
import life.lifeos.core.contracts.ExecutionContinuation
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.ForwardRoomMessage
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.MessageSearchPage
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.PeopleList
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.PresenceQuery
import life.lifeos.core.contracts.PresenceSnapshot
import life.lifeos.core.contracts.RenameProfile
import life.lifeos.core.contracts.ReplyFeedPage
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomChanges
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMaterials
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomReadState
import life.lifeos.core.contracts.RoomSearchPage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.contracts.ThreadChanges
import life.lifeos.core.contracts.ThreadSnapshot
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/** Header carrying the device's timezone. */
private const val DEVICE_TIMEZONE_HEADER = "X-LifeOS-Timezone"

/** Deadline for sending a message that is still being transcribed. */
internal val TRANSCRIBING_SEND_DEADLINE = 60.seconds

/// Messenger API and room-artifact binary transport.
class MessengerApi(
    val client: ApiClient,
    private val deviceZone: () -> String = { ZoneId.systemDefault().id },
) {
    // Created once per MessengerApi at construction and exposed as a val, so every caller holding
    // this instance shares the same ContactMembership.
    val contactMembership: ContactMembership = ContactMembership()

    // Lists rooms one page at a time; before is the paging cursor, and the three flags narrow the
    // listing.
    suspend fun rooms(
        before: String? = null,
        unreadOnly: Boolean = false,
        muted: Boolean = false,
        replyRequired: Boolean = false,
    ): RoomList {
        // Only a flag that is true becomes a query item; a false flag is left out rather than sent
        // as "false". For example, rooms(unreadOnly = true) sends just unread=true, and rooms()
        // sends no query at all.
        val query = buildList {
            before?.let { add(URLQueryItem("before", it)) }
            if (unreadOnly) add(URLQueryItem("unread", "true"))
            if (muted) add(URLQueryItem("muted", "true"))
            if (replyRequired) add(URLQueryItem("replyRequired", "true"))
        }
        val page = client.send(
            Endpoint(
                HTTPMethod.Get,
                "/rooms",
                RoomList.serializer(),
                query
            )
        ).withoutRetiredSaved()
        // A reply-required request is accepted only when the returned page sets replyExpectations
        // to true; false or null raises a Decoding error. This way the caller never gets a page
        // whose filtering it cannot tell apart from an unfiltered listing.
        if (replyRequired && page.replyExpectations != true) {
            throw ApiError.Decoding(
                "RoomList.replyExpectations",
                "reply_expectations_unsupported",
            )
        }
        return page
    }

    // A null cursor or limit adds no item; limit = 20 is sent as limit=20.
    suspend fun replies(before: String? = null, limit: Int? = null): ReplyFeedPage = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/replies",
            ReplyFeedPage.serializer(),
            buildList {
                before?.let { add(URLQueryItem("before", it)) }
                limit?.let { add(URLQueryItem("limit", it.toString())) }
            },
        )
    )

    // Fetches a room snapshot. beforeQuery adds a before item only when a cursor is given, for
    // paging back through the timeline.
    suspend fun room(roomId: String, before: String? = null): MainRoomSnapshot = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId",
            MainRoomSnapshot.serializer(),
            beforeQuery(before)
        )
    )

    // Polls for room updates newer than both cursors; cursorQuery always sends both of them plus a
    // fixed limit of 100.
    suspend fun changes(roomId: String, after: TimelineCursors): RoomChanges = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/changes",
            RoomChanges.serializer(),
            cursorQuery(after)
        )
    )

    // A POST with an empty JSON object body, not a GET, and the reply is decoded as a
    // MainRoomSnapshot.
    suspend fun mainRoom(): MainRoomSnapshot = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/main-room",
            MainRoomSnapshot.serializer(),
            body = RequestBody.EmptyObject
        )
    )

    // The input is serialized with contractJson, and the reply uses the same snapshot type as room
    // and mainRoom.
    suspend fun createRoom(input: CreateRoomInput): MainRoomSnapshot = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/rooms",
            MainRoomSnapshot.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    CreateRoomInput.serializer(),
                    input
                ).encodeToByteArray()
            ),
        )
    )

    // Posting a message is the only call that adds the timezone header. deviceZone is invoked on
    // every send, so the value reflects the zone at that moment; by default this is the system
    // default zone id.
    suspend fun send(roomId: String, message: SendRoomMessage): AcceptedRoomMessage {
        val endpoint = Endpoint(
            HTTPMethod.Post,
            "/rooms/$roomId/messages",
            AcceptedRoomMessage.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    SendRoomMessage.serializer(),
                    message
                ).encodeToByteArray()
            ),
        )
        // A send carrying attachments gets the transcribing deadline; any other send keeps the default timeout.
        val carriesTranscription = message.attachmentIds
            ?.isNotEmpty() == true
        // The copy keeps path, body and serializer but sets headers to just the timezone entry.
        // For the timeout, null attachmentIds gives null == true, which is false, and so does an
        // empty list; both keep endpoint.timeout. A list with one id switches to the 60-second
        // deadline.
        return client.send(
            endpoint.copy(
                headers = mapOf(DEVICE_TIMEZONE_HEADER to deviceZone()),
                timeout = if (carriesTranscription) {
                    TRANSCRIBING_SEND_DEADLINE
                } else {
                    endpoint.timeout
                },
            )
        )
    }

    // Stop takes no parameters, so it sends an empty JSON object body; the reply is the
    // execution's updated RoomExecution.
    suspend fun stop(executionId: String): RoomExecution = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/executions/$executionId/stop",
            RoomExecution.serializer(),
            body = RequestBody.EmptyObject
        )
    )

    // Addressed by both room and execution id, under the room's tasks path, with an empty JSON
    // object body.
    suspend fun dismiss(roomId: String, executionId: String): ExecutionOutcomeDismissal =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/rooms/$roomId/tasks/$executionId/dismissal",
                ExecutionOutcomeDismissal.serializer(),
                body = RequestBody.EmptyObject
            )
        )

    // Posts the ContinueExecution input to the execution's continuation path and decodes an
    // ExecutionContinuation.
    suspend fun continueExecution(
        executionId: String,
        input: ContinueExecution
    ): ExecutionContinuation = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/executions/$executionId/continuation",
            ExecutionContinuation.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    ContinueExecution.serializer(),
                    input
                ).encodeToByteArray()
            ),
        )
    )

    // The answer is posted to the execution's input path, and the reply is the updated
    // RoomExecution, the same type stop returns.
    suspend fun answerInput(executionId: String, answer: AnswerExecutionInput): RoomExecution =
        client.send(
            Endpoint(
                HTTPMethod.Post,
                "/executions/$executionId/input",
                RoomExecution.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(AnswerExecutionInput.serializer(), answer)
                        .encodeToByteArray()
                ),
            )
        )

    // Partial update through PATCH; the reply is the edited RoomMessage.
    suspend fun edit(messageId: String, edit: EditRoomMessage): RoomMessage = client.send(
        Endpoint(
            HTTPMethod.Patch,
            "/messages/$messageId",
            RoomMessage.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    EditRoomMessage.serializer(),
                    edit
                ).encodeToByteArray()
            ),
        )
    )

    // Sends no body, yet the reply is still decoded as a RoomMessage rather than NoContent.
    suspend fun delete(messageId: String): RoomMessage = client.send(
        Endpoint(HTTPMethod.Delete, "/messages/$messageId", RoomMessage.serializer())
    )

    // Reactions are posted per message, and the reply is the whole RoomMessage, not just the
    // reaction.
    suspend fun react(messageId: String, reaction: SetMessageReaction): RoomMessage = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/messages/$messageId/reactions",
            RoomMessage.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    SetMessageReaction.serializer(),
                    reaction
                ).encodeToByteArray()
            ),
        )
    )

    // Posted under the forwards path of the given room, and the reply is decoded as a single
    // RoomMessage.
    suspend fun forward(roomId: String, forward: ForwardRoomMessage): RoomMessage = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/rooms/$roomId/forwards",
            RoomMessage.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    ForwardRoomMessage.serializer(),
                    forward
                ).encodeToByteArray()
            ),
        )
    )

    // The reply is the RoomReadState the server records after the mark.
    suspend fun markRead(roomId: String, mark: MarkRoomRead): RoomReadState = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/rooms/$roomId/read",
            RoomReadState.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    MarkRoomRead.serializer(),
                    mark
                ).encodeToByteArray()
            ),
        )
    )

    // Thread pages go back through history with the same optional before cursor as room.
    suspend fun thread(roomId: String, rootId: String, before: String? = null): ThreadSnapshot =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/rooms/$roomId/threads/$rootId",
                ThreadSnapshot.serializer(),
                beforeQuery(before),
            )
        )

    // Uses the same cursor query as changes, including the fixed limit of 100, but scoped to one
    // thread root.
    suspend fun threadChanges(
        roomId: String,
        rootId: String,
        after: TimelineCursors,
    ): ThreadChanges = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/threads/$rootId/changes",
            ThreadChanges.serializer(),
            cursorQuery(after),
        )
    )

    // Lists a room's artifacts. It shares its path with upload and differs only in method: GET
    // here, POST there.
    suspend fun materials(roomId: String): RoomMaterials = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/artifacts",
            RoomMaterials.serializer(),
            emptyList()
        )
    )

    // Goes through sendRaw so the optional progress callback reaches the transport. The Endpoint
    // names NoContent because the body is decoded by hand below.
    suspend fun upload(
        roomId: String,
        clientRequestId: String,
        file: MultipartForm.FilePart,
        progress: ((Double) -> Unit)?
    ): RoomArtifact {
        // The clientRequestId field is added before the file, so it comes first in the multipart
        // body.
        val form = MultipartForm()
        form.addField("clientRequestId", clientRequestId)
        form.addFile(file)
        // Uses the transport's upload deadline instead of the default timeout. Its empty header
        // map means no timezone header is sent.
        val request = Endpoint(
            HTTPMethod.Post,
            "/rooms/$roomId/artifacts",
            NoContent.serializer(),
            body = RequestBody.Multipart(form),
            headers = emptyMap(),
            timeout = OkHttpTransport.uploadDeadline,
        )
        val response = client.sendRaw(request, progress)
        // Only a SerializationException is turned into ApiError.Decoding tagged "RoomArtifact";
        // any other failure from sendRaw propagates unchanged.
        return try {
            contractJson.decodeFromString(RoomArtifact.serializer(), response.body.decodeToString())
        } catch (failure: SerializationException) {
            throw ApiError.Decoding.of("RoomArtifact", failure)
        }
    }

    suspend fun artifactContent(
        roomId: String,
        artifactId: String,
        download: Boolean
    ): HTTPResponse = client.sendRaw(
        Endpoint(
            HTTPMethod.Get,
            "/rooms/$roomId/artifacts/$artifactId/content",
            NoContent.serializer(),
            query = if (download) listOf(URLQueryItem("download", "1")) else emptyList(),
            accept = "*/*",
        )
    )

    // Like artifactContent, but with no download switch and an image-only Accept header.
    suspend fun artifactPreview(roomId: String, artifactId: String): HTTPResponse =
        client.sendRaw(
            Endpoint(
                HTTPMethod.Get,
                "/rooms/$roomId/artifacts/$artifactId/preview",
                NoContent.serializer(),
                accept = "image/*",
            )
        )

    // The search text always goes in q, whatever its value.
    suspend fun people(query: String): PeopleList = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/people",
            PeopleList.serializer(),
            listOf(URLQueryItem("q", query))
        )
    )

    suspend fun companions(): PeopleList = client.send(
        Endpoint(HTTPMethod.Get, "/people/companions", PeopleList.serializer(), emptyList())
    )

    suspend fun person(personId: String): PersonDetail = client.send(
        Endpoint(HTTPMethod.Get, "/people/$personId", PersonDetail.serializer(), emptyList())
    )

    suspend fun profile(): MessengerProfile =
        client.send(Endpoint(HTTPMethod.Get, "/profile", MessengerProfile.serializer(), emptyList()))

    // The bare display name is wrapped in RenameProfile before encoding, so the body is a JSON
    // object, not a plain string.
    suspend fun rename(displayName: String): MessengerProfile = client.send(
        Endpoint(
            HTTPMethod.Patch,
            "/profile/name",
            MessengerProfile.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    RenameProfile.serializer(),
                    RenameProfile(displayName)
                ).encodeToByteArray()
            ),
        )
    )

    // The decoded page passes through withoutRetiredSaved, as rooms does, before it is returned.
    suspend fun searchRooms(query: String): RoomSearchPage = client.send(
        Endpoint(
            HTTPMethod.Get,
            "/search/rooms",
            RoomSearchPage.serializer(),
            listOf(URLQueryItem("q", query)),
        )
    ).withoutRetiredSaved()

    // No defaults: a two-argument call is the paged search of every room, (query, before).
    suspend fun searchMessages(query: String, roomId: String?, before: String?): MessageSearchPage =
        client.send(
            Endpoint(
                HTTPMethod.Get,
                "/search/messages",
                MessageSearchPage.serializer(),
                listOfNotNull(
                    URLQueryItem("q", query),
                    roomId?.let { URLQueryItem("roomId", it) },
                    before?.let { URLQueryItem("before", it) },
                )
            )
        )

    // The id list goes in a POST body wrapped in PresenceQuery, not in the query string; the reply
    // is a PresenceSnapshot.
    suspend fun presence(personIds: List<String>): PresenceSnapshot = client.send(
        Endpoint(
            HTTPMethod.Post,
            "/presence/query",
            PresenceSnapshot.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(
                    PresenceQuery.serializer(),
                    PresenceQuery(personIds)
                ).encodeToByteArray()
            ),
        )
    )

    // Deletes the given person's membership in the room. The NoContent reply is discarded, so
    // success returns Unit and any failure surfaces only as a thrown error.
    suspend fun leave(roomId: String, personId: String) {
        client.send(
            Endpoint(
                HTTPMethod.Delete,
                "/rooms/$roomId/members/$personId",
                NoContent.serializer()
            )
        )
    }

    // For example, null gives an empty list and "abc" gives [before=abc].
    private fun beforeQuery(before: String?): List<URLQueryItem> =
        listOfNotNull(before?.let { URLQueryItem("before", it) })

    // Both cursors are always sent, and the page size is fixed at 100 for both room and thread
    // changes.
    private fun cursorQuery(after: TimelineCursors): List<URLQueryItem> = listOf(
        URLQueryItem("afterSequence", after.afterSequence),
        URLQueryItem("afterReaction", after.afterReaction),
        URLQueryItem("limit", "100"),
    )
}
