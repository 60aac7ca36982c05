/*
 * Runs the room details feature's models for members, group settings, leaving, the native prompt,
 * agent control, topics and invite joins against an in-memory server that holds one group room,
 * its members, the native agent prompt and a command list. Services binds RoomDetailsModel to the
 * real sync core over that server and records navigation, back presses and deferred sends instead
 * of carrying them out. Every test first builds and loads a RoomDetailsModel through details, and
 * the other models take it as their base. Refusals are armed after loading, so they hit only the
 * change being checked, and each call is logged before a refusal is thrown.
 */
package life.lifeos.feature.roomdetails

import java.net.URI
import java.nio.file.Files
import java.time.Instant
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AcceptedGroupInviteLink
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.ChangeGroupMemberRole
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoom
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoomKind
import life.lifeos.core.contracts.GroupMemberRole
import life.lifeos.core.contracts.GroupMemberRoleReceipt
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.NativeAgentPrompt
import life.lifeos.core.contracts.NativeChatCommandCatalogState
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptor
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandDescriptorObservation
import life.lifeos.core.contracts.NativeChatCommandDescriptorQuota
import life.lifeos.core.contracts.NativeChatCommandEffect
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeChatContextActions
import life.lifeos.core.contracts.NativeChatContextAvailability
import life.lifeos.core.contracts.NativeChatContextHistory
import life.lifeos.core.contracts.RenameProfile
import life.lifeos.core.contracts.ResolvedGroupInviteLink
import life.lifeos.core.contracts.RoomAvatarPresentationInitials
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.UpdateGroupInput
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import life.lifeos.core.contracts.contractJson

import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.feature.roomdetails.join.GroupInviteLinkPath
import life.lifeos.feature.roomdetails.join.GroupJoinModel
import life.lifeos.feature.roomdetails.join.MessengerGroupJoinApi
import life.lifeos.feature.roomdetails.model.AgentPromptModel
import life.lifeos.feature.roomdetails.model.GroupSettingsModel
import life.lifeos.feature.roomdetails.model.NativePromptModel
import life.lifeos.feature.roomdetails.model.NewTopicModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomDetailsServices
import life.lifeos.feature.roomdetails.model.RoomExitModel
import life.lifeos.feature.roomdetails.model.RoomMembersModel
import life.lifeos.feature.roomdetails.model.RoomTopicsModel
import life.lifeos.feature.roomdetails.rules.DmHistoryRefusal

/**
 * Each test makes its own Server; only the logger, scope and sleeper are shared fields.
 */
class RoomDetailsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Also serves as the detached scope and the sync core's scope, so stop ends everything
     * launched by either after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * A sleeper that never wakes: waits on it last until their coroutine is cancelled, so no timed
     * retry runs.
     */
    private val idle = Sleeper { _ -> awaitCancellation() }

    @AfterTest
    fun stop() = scope.cancel()

    /** The room, membership, agent and invite-link endpoints: what one call writes, the next reads. */
    private class Server : ApiClient {
        // A group owned by the viewer, who may invite and manage it; PATCH rewrites its title and
        // description.
        var room = RoomInfo(
            avatar = RoomAvatarPresentationInitials("blue"), canInvite = true, canManage = true, id = "r1",
            kind = RoomInfoKind.Group, ownedByViewer = true, purpose = RoomInfoPurpose.Group, title = "Hikers",
        )
        // The viewer "me" is owner, p2 a plain member and p3 an admin; the role and removal routes
        // edit this list in place.
        val members = mutableListOf(
            member("me", RoomMemberRole.Owner), member("p2", RoomMemberRole.Member), member("p3", RoomMemberRole.Admin),
        )
        var prompt = "Be brief."
        // Command ids the room context discloses; an empty list makes the catalog Unavailable
        // instead of Ready.
        var commands = listOf("conversation.clear")
        val calls = mutableListOf<String>()
        // When set, each later call fails with a 409 that carries this code, after it is logged
        // and before any state changes.
        var refusal: String? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            calls += listOfNotNull(call, body).joinToString(" ")
            refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 409)) }
            return when (call) {
                "GET /rooms/r1" -> snapshot()
                "PATCH /rooms/r1" -> contractJson.decodeFromString(UpdateGroupInput.serializer(), body!!).let {
                    // A missing title keeps the old one, while the description is replaced as
                    // sent, null included.
                    room = room.copy(title = it.title ?: room.title, description = it.description)
                    snapshot()
                }
                "POST /rooms/r1/member-role" -> contractJson.decodeFromString(ChangeGroupMemberRole.serializer(), body!!).let { change ->
                    val index = members.indexOfFirst { it.id == change.personId }
                    // Any requested role other than Admin is stored as Member.
                    members[index] = members[index].copy(role = if (change.role == GroupMemberRole.Admin) RoomMemberRole.Admin else RoomMemberRole.Member)
                    GroupMemberRoleReceipt(personId = change.personId, role = change.role, roomId = "r1")
                }
                "DELETE /rooms/r1/members/me" -> NoContent.also { members.removeAll { it.id == "me" } }
                "DELETE /rooms/r1/members/p2" -> snapshot().also { members.removeAll { it.id == "p2" } }
                "GET /agents/native/prompt" -> NativeAgentPrompt(prompt)
                "PUT /agents/native/prompt" -> NativeAgentPrompt(contractJson.decodeFromString(UpdateNativeAgentPrompt.serializer(), body!!).text.also { prompt = it })
                "GET /rooms/r1/context" -> NativeChatContext(
                    actions = NativeChatContextActions(schedules = false), availability = NativeChatContextAvailability.Ready,
                    bindingVersion = "1", history = NativeChatContextHistory.Available,
                    commands = if (commands.isEmpty()) NativeChatCommandCatalogState.Unavailable else NativeChatCommandCatalogStateReady(commands.map(::command), "cat-1"),
                )
                "POST /rooms/r1/commands" -> contractJson.decodeFromString(CreateNativeChatCommand.serializer(), body!!).let {
                    // The receipt repeats the request's revision, client request id and command
                    // id, and reports the run completed.
                    NativeChatCommandReceipt(catalogRevision = it.catalogRevision, clientRequestId = it.clientRequestId, commandId = it.commandId, id = "run-1", status = TaskProposalStatus.Completed)
                }
                "POST /group-invite-links/resolve" -> ResolvedGroupInviteLink()
                "GET /group-invite-links/preview" -> GroupInviteLinkPreview(
                    expiresAt = "2025-07-01T00:00:00Z", inviter = RenameProfile("Ann"),
                    room = GroupInviteLinkPreviewRoom(GroupInviteLinkPreviewRoomKind.Group, 4.0),
                )
                "POST /group-invite-links/accept" -> AcceptedGroupInviteLink(roomId = "r9")
                else -> error("unexpected $call")
            } as Response
        }

        // Copies the member list, so a snapshot already handed out does not change with later
        // edits; the viewer is always "me".
        fun snapshot() = MainRoomSnapshot(
            executions = emptyList(), members = members.toList(), messages = emptyList(), reactionCursor = "", room = room, viewerPersonId = "me",
        )

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /** The room details binding over the program's own sync core. */
    private inner class Services(server: Server) : RoomDetailsServices {
        /**
         * The real sync core over the fake server, caching snapshots in a new temp directory, with
         * a fixed clock and the idle sleeper.
         */
        override val sync = SyncDependencies(
            MessengerApi(server), SnapshotCache(Files.createTempDirectory("room-details").toFile(), log), log,
            probe = { true }, io = Dispatchers.Unconfined, now = { Instant.parse("2025-06-01T12:00:00Z") }, sleeper = idle, scope = scope,
        )
        private val timelines = TimelineDirectory(sync)
        val opened = mutableListOf<Route>()
        /**
         * Undoable sends are held with their notice instead of run; a test runs the send itself.
         */
        val deferred = mutableListOf<Pair<StringKey, suspend () -> Unit>>()
        var backs = 0
        override val messenger = sync.api
        override val logger = log
        override val detached = scope
        override val rooms = MutableStateFlow(emptyList<RoomEntry>())
        override fun timeline(roomId: String) = timelines.timeline(roomId)
        /**
         * The viewer has no main room of their own here.
         */
        override fun ownMainRoomId(): String? = null
        /**
         * Any photo preparation fails with an error.
         */
        override suspend fun prepareAvatar(source: ByteArray): PreparedImage = error("no photo here")
        /**
         * Navigation only records the route; nothing opens.
         */
        override fun open(route: Route, presentation: RoutePresentation) { opened += route }
        override fun back() { backs++ }
        override suspend fun leaveRoom() = Unit
        /**
         * Holds the send together with its notice; the room argument is dropped.
         */
        override fun defer(room: RoomInfo, notice: StringKey, send: suspend () -> Unit) { deferred += notice to send }
    }

    /**
     * Builds the details model for r1 and loads it before returning; pass services in to keep a
     * handle on what it records.
     */
    private suspend fun details(server: Server, services: Services = Services(server)) =
        RoomDetailsModel("r1", services).also { it.load() }

    @Test
    fun `room info loads the room and the viewer's rights in it`() = runBlocking {
        val details = details(Server())
        val access = assertNotNull(details.access)
        // The viewer owns a group they may invite to, so both direct invites and invite links are
        // offered.
        assertTrue(access.isGroup && access.ownsGroup && access.offersInvite && access.offersInviteLinks)
        // Successor candidates are the other members in list order, the viewer left out.
        assertEquals(listOf("p2", "p3"), access.successorCandidates.map { it.id })
        // The owner and the viewer are never removable; a plain member is.
        assertFalse(access.canRemove(access.members.first { it.id == "me" }))
        assertTrue(access.canRemove(access.members.first { it.id == "p2" }))
    }

    @Test
    fun `members are promoted, stood down and removed`() = runBlocking {
        val server = Server()
        val details = details(server)
        val members = RoomMembersModel(details)
        // p2 starts as a member, so changeRole promotes: the request names admin and the reloaded
        // access shows Admin.
        members.changeRole(server.members.first { it.id == "p2" })
        assertTrue(server.calls.any { it.startsWith("POST /rooms/r1/member-role") && "\"admin\"" in it })
        assertEquals(RoomMemberRole.Admin, details.access?.members?.first { it.id == "p2" }?.role)
        // p3 is an admin, so the same call stands them down and the request names member.
        members.changeRole(details.access!!.members.first { it.id == "p3" })
        assertTrue(server.calls.last { it.startsWith("POST") }.contains("\"member\""))
        members.remove(details.access!!.members.first { it.id == "p2" })
        assertTrue(details.access!!.members.none { it.id == "p2" })
    }

    @Test
    fun `a refused change is shown and leaves the room as it was`() = runBlocking {
        val server = Server()
        val details = details(server)
        // Armed after load, so only the role change is refused.
        server.refusal = "member_role_locked"
        RoomMembersModel(details).changeRole(server.members.first { it.id == "p2" })
        assertEquals("member_role_locked", details.failure.value?.code)
        assertFalse(details.busy.value)
        // The refusal is thrown before the route runs, so the server's p2 stays a member.
        assertEquals(RoomMemberRole.Member, server.members.first { it.id == "p2" }.role)
    }

    @Test
    fun `the group is renamed and described, and a blank name is not sent`() = runBlocking {
        val server = Server()
        val details = details(server)
        val settings = GroupSettingsModel(details, server.room)
        // A whitespace-only title makes save report false without any PATCH.
        settings.updateTitle("  ")
        assertFalse(settings.save())
        assertTrue(server.calls.none { it.startsWith("PATCH") })
        settings.updateTitle("Hikers club")
        settings.updateDescription("Weekend trails")
        assertTrue(settings.save())
        // The new title and description come back through the PATCH snapshot into access.
        assertEquals("Hikers club", details.access?.room?.title)
        assertEquals("Weekend trails", details.access?.room?.description)
    }

    @Test
    fun `leaving is deferred behind an undo notice and then sent`() = runBlocking {
        val server = Server()
        val services = Services(server)
        val details = details(server, services)
        // Leaving as a plain member hands the DELETE to defer with the undo-left-group notice.
        RoomExitModel(details).leaveAsMember()
        val (notice, send) = services.deferred.single()
        assertEquals(StringKeys.messengerUndoLeftGroup, notice)
        assertTrue(server.calls.none { it.startsWith("DELETE") })
        // Running the held send is what finally removes the viewer.
        send()
        assertTrue("DELETE /rooms/r1/members/me" in server.calls)
    }

    @Test
    fun `the native prompt is loaded and saved, and an empty prompt cannot be saved`() = runBlocking {
        val server = Server()
        val prompt = NativePromptModel(details(server))
        prompt.load()
        assertEquals("Be brief.", prompt.state.value.prompt)
        // A whitespace-only prompt cannot be saved.
        prompt.edit("   ")
        assertFalse(prompt.state.value.savable)
        prompt.edit("Answer in French.")
        prompt.save()
        // The saved text reaches the server as typed.
        assertEquals("Answer in French.", server.prompt)
        assertTrue(prompt.state.value.saved)
    }

    @Test
    fun `the agent restarts only when the room discloses the command`() = runBlocking {
        val server = Server()
        val details = details(server)
        // agent-restart is carried out as the conversation.clear command, which appears in the
        // POST body.
        assertTrue(details.controlAgent("agent-restart").isSuccess)
        assertTrue(server.calls.any { it.startsWith("POST /rooms/r1/commands") && "conversation.clear" in it })
        // An empty list makes the context catalog Unavailable, so the restart now fails.
        server.commands = emptyList()
        assertTrue(details.controlAgent("agent-restart").isFailure)
    }

    @Test
    fun `a topic needs a name before it is sent`() = runBlocking {
        val server = Server()
        val details = details(server)
        val topic = NewTopicModel(details, RoomTopicsModel(details))
        // A blank topic name is refused locally, and no request goes to a /threads path.
        topic.updateName("   ")
        assertFalse(topic.submit())
        assertNotNull(topic.state.value.refusal)
        assertTrue(server.calls.none { "/threads" in it })
    }

    @Test
    fun `an invite link is previewed, joined and opens the room`() = runBlocking {
        val token = assertNotNull(GroupInviteLinkPath.token(URI("lifeos://join/123e4567-e89b-12d3-a456-426614174000.abcdefghijABCDEFGHIJ0123456789_-abcdefghijk")))
        // An https link with one more segment after the token yields no token.
        assertNull(GroupInviteLinkPath.token(URI("https://life.example/join/123e4567-e89b-12d3-a456-426614174000.abcdefghijABCDEFGHIJ0123456789_-abcdefghijk/extra")))
        val server = Server()
        val opened = mutableListOf<String>()
        // Opening a room is recorded, not performed.
        val join = GroupJoinModel(token, MessengerGroupJoinApi(server), log, openRoom = { opened += it })
        join.load()
        // After load the preview puts the model in the Ready phase.
        assertIs<GroupJoinModel.Phase.Ready>(join.state.value)
        join.join()
        // The accept route answers r9, and that is the room opened.
        assertEquals(listOf("r9"), opened)
    }

    @Test
    fun `dm history refusals map codes, then a 503, to their sentence`() {
        // 503 maps to Later, while another status such as 500 maps to Other, which has no string
        // key.
        assertEquals(DmHistoryRefusal.Later, DmHistoryRefusal.of(ApiError.UnexpectedStatus(503)))
        assertEquals(DmHistoryRefusal.Other, DmHistoryRefusal.of(ApiError.UnexpectedStatus(500)))
        assertNull(DmHistoryRefusal.Other.key)
        // Gone closes the window and Later does not.
        assertTrue(DmHistoryRefusal.Gone.closesWindow && !DmHistoryRefusal.Later.closesWindow)
    }

    private companion object {
        /**
         * Display names are the ids upper-cased, so p2 shows as "P2".
         */
        fun member(id: String, role: RoomMemberRole) = RoomMember(displayName = id.uppercase(), id = id, kind = RoomMemberKind.Person, role = role)

        /**
         * A ready command with no arguments, no quota and no session needed, titled by its id.
         */
        fun command(id: String) = NativeChatCommandDescriptor(
            arguments = emptyMap(), availability = NativeChatCommandDescriptorAvailability.Ready, effect = NativeChatCommandEffect.HistoryMutation,
            id = id, observation = NativeChatCommandDescriptorObservation.CommandResult, quota = NativeChatCommandDescriptorQuota.Absent,
            requiresSession = false, title = id,
        )
    }

    @Test
    fun `an agent adopted after a rename brings its prompt into the untouched editor`() = runBlocking {
        // The details model supplies only context; the agent is handed to adopt directly.
        val prompt = AgentPromptModel(details(Server()), "ag1")
        prompt.adopt(AgentDetail(createdAt = "2025-06-01T12:00:00Z", id = "ag1", name = "Guide", prompt = "Be kind.", revision = "2", roomId = "ar1", status = AgentStatus.Ready))
        // Adopting fills the untouched draft with the agent's prompt and does not mark it changed,
        // so it does not count as an edit.
        assertEquals("Be kind.", prompt.state.value.draft.prompt)
        assertFalse(prompt.state.value.draft.changed)
    }
}
