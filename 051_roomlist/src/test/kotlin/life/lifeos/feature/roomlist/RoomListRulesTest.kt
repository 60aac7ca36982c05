/*
 * Tests the room list end to end against a fake server. The real core services (sync, catalog,
 * preference writer, presence, alerts and deferred actions) are wired into a RoomListContext over
 * an in-memory ApiClient whose lists change with each call. Everything runs on an unconfined
 * dispatcher inside runBlocking, so launched work proceeds inline up to its first real suspension.
 * Sleepers that never return stop hub loops and timers from running on. Each test seeds the
 * server, drives a model or view helper, then checks the model state and the recorded calls,
 * including client request ids that must repeat across a retry.
 */
package life.lifeos.feature.roomlist

import java.nio.file.Files
import java.time.Instant
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.DecideGroupInvitation
import life.lifeos.core.contracts.DecideGroupInvitationDecision
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.core.contracts.FaceConsentDecision
import life.lifeos.core.contracts.FaceConsentDecisionStatus
import life.lifeos.core.contracts.FaceConsentRequest
import life.lifeos.core.contracts.FaceConsentRequestList
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.GroupInvitationList
import life.lifeos.core.contracts.GroupInvitationRoom
import life.lifeos.core.contracts.GroupInvitationStatus
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MessageSearchPage
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.contracts.ReplyFeedMessage
import life.lifeos.core.contracts.ReplyFeedPage
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.contracts.RoomFolderList
import life.lifeos.core.contracts.RoomHidden
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.RoomSearchPage
import life.lifeos.core.contracts.RoomUnhidden
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ArchiveRowPins
import life.lifeos.core.featurekit.DeferredActions
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.realtime.PresenceApi
import life.lifeos.core.realtime.PresenceDirectory
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.core.telegram.TelegramSavedChat
import life.lifeos.core.telegram.TelegramSavedChats
import life.lifeos.feature.roomlist.create.AgentDestination
import life.lifeos.feature.roomlist.create.AgentProfession
import life.lifeos.feature.roomlist.create.CreateAgentModel
import life.lifeos.feature.roomlist.folders.PlacementNotice
import life.lifeos.feature.roomlist.archive.ArchiveList
import life.lifeos.feature.roomlist.list.FaceConsentInbox
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.list.RoomListSheet
import life.lifeos.feature.roomlist.list.RoomListSheets
import life.lifeos.feature.roomlist.list.RowFlags
import life.lifeos.feature.roomlist.list.RowSwipe
import life.lifeos.feature.roomlist.list.RowSwipePlan
import life.lifeos.feature.roomlist.replies.ReplyDigest
import life.lifeos.feature.roomlist.replies.ReplyHead
import life.lifeos.feature.roomlist.rules.FolderDraft
import life.lifeos.feature.roomlist.rules.RepliesPlacement
import life.lifeos.feature.roomlist.search.RoomSearch
import life.lifeos.feature.roomlist.sources.FolderRequest
import life.lifeos.feature.roomlist.sources.LifeosSource
import life.lifeos.feature.roomlist.sources.LifeosSourceState
import life.lifeos.feature.roomlist.sources.LifeosViews
import life.lifeos.feature.roomlist.sources.perform

class RoomListRulesTest {
    /**
     * Logs go to an in-memory sink, so warnings from failed calls are kept rather than printed.
     */
    private val log = Logger("test", MemoryLogSink())
    /**
     * SupervisorJob keeps one failed child from cancelling the rest. Unconfined runs launched
     * coroutines on the caller's thread until they suspend, which is why assertions right after a
     * call already see its effects.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    /** A hub task or timer waits here until the test ends, so nothing runs behind its back. */
    private val idle = Sleeper { _ -> awaitCancellation() }
    /**
     * A fixed clock shared by the sync layer and the context, so ordering and row times do not
     * depend on when the test runs.
     */
    private val now = Instant.parse("2025-06-01T12:00:00Z")

    /**
     * Cancelling the scope after each test ends the collectors, watches and idle sleepers that the
     * test started.
     */
    @AfterTest
    fun stop() = scope.cancel()

    /** The program's server as far as the room list reaches it: what one call writes, the next reads. */
    private inner class Server : ApiClient {
        // rooms is the live chat list; archived holds hidden rooms until unhide moves them over.
        val rooms = mutableListOf<RoomEntry>()
        val archived = mutableListOf<RoomEntry>()
        val contacts = mutableListOf<ContactSummary>()
        val consents = mutableListOf<FaceConsentRequest>()
        val folders = mutableListOf<RoomFolder>()
        val invitations = mutableListOf<GroupInvitation>()
        val replies = mutableListOf<ReplyFeedItem>()
        // Each request is recorded as method and path, followed by its JSON body when it has one,
        // so tests can assert on the exact text sent.
        val calls = mutableListOf<String>()
        // While this is set, every call is recorded and then fails with this code as an HTTP 409
        // failure that is never retried.
        var refusal: String? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            calls += listOfNotNull(call, body).joinToString(" ")
            refusal?.let { throw ApiError.Failure(ApiFailure(it, emptyMap(), FailureRetry.Never, 409)) }
            // These are the path segments without the surrounding slashes; for example,
            // /rooms/c/preferences gives [rooms, c, preferences].
            val parts = endpoint.path.trim('/').split('/')
            val query = { name: String -> endpoint.query.firstOrNull { it.name == name }?.value }
            return when {
                // The archived query must be checked before the plain GET /rooms case, which would
                // otherwise catch it.
                call == "GET /rooms" && query("archived") == "true" -> RoomList(rooms = archived.toList())
                call == "GET /rooms" -> RoomList(rooms = rooms.toList())
                call.startsWith("POST /rooms/") && parts.last() == "unhide" -> {
                    // Unhide moves the room from archived into rooms. An unknown id throws from
                    // first.
                    archived.first { it.id == parts[1] }.also { archived.remove(it); rooms += it }
                    RoomUnhidden(parts[1])
                }
                call == "GET /search/rooms" -> {
                    // q must be present, and a room matches when q is a case-insensitive substring
                    // of its title.
                    val found = rooms.filter { it.title.contains(query("q")!!, ignoreCase = true) }.map { it.info }
                    // One room a page; the cursor is the last room given.
                    val after = query("before")?.let { before -> found.dropWhile { it.id != before }.drop(1) } ?: found
                    // One room is served per page, and the cursor is the id of the room just
                    // given. Worked example with found [a, b]: the first page gives [a] with
                    // cursor a. The next call drops up to and including a, leaving [b] with no
                    // cursor, since only one room remains.
                    RoomSearchPage(nextBefore = after.first().id.takeIf { after.size > 1 }, rooms = after.take(1))
                }
                // Contacts match the same way on display name, and the second list is always
                // empty.
                call == "GET /contacts/search" -> ContactSearchPage(contacts.filter { it.displayName.contains(query("q")!!, ignoreCase = true) }, emptyList())
                call == "GET /search/messages" -> MessageSearchPage(messages = emptyList())
                call == "GET /face-recognition/requests" -> FaceConsentRequestList(consents.toList())
                call.startsWith("POST /face-recognition/requests/") -> {
                    // Deciding any consent removes it and always answers Granted, whatever the
                    // body asks for.
                    consents.removeAll { it.id == parts[2] }
                    FaceConsentDecision(parts[2], FaceConsentDecisionStatus.Granted)
                }
                call == "GET /room-folders" -> RoomFolderList(folders.toList())
                call == "POST /room-folders" -> contractJson.decodeFromString(CreateRoomFolder.serializer(), body!!).let {
                    // A folder's id is f plus the count after adding, so the first folder is f1.
                    // The title and room ids come from the request body.
                    RoomFolder(id = "f${folders.size + 1}", roomIds = it.roomIds.orEmpty(), title = it.title).also(folders::add)
                }
                // Four segments mean a single room inside a folder, with the room id as the last
                // segment: PUT adds the room and DELETE removes it.
                call.startsWith("PUT /room-folders/") && parts.size == 4 -> folder(parts[1]) { it.copy(roomIds = it.roomIds + parts[3]) }
                call.startsWith("DELETE /room-folders/") && parts.size == 4 -> folder(parts[1]) { it.copy(roomIds = it.roomIds - parts[3]) }
                // Any other PUT on a folder renames it, using the title field of the body.
                call.startsWith("PUT /room-folders/") -> folder(parts[1]) {
                    it.copy(title = contractJson.decodeFromString(JsonObject.serializer(), body!!)["title"]!!.jsonPrimitive.content)
                }
                call.startsWith("PUT /rooms/") && parts.last() == "preferences" -> preferences(parts[1], contractJson.decodeFromString(JsonObject.serializer(), body!!))
                call.startsWith("POST /rooms/") && parts.last() == "hide" -> {
                    // Hiding removes the room from rooms without adding it to archived.
                    rooms.removeAll { it.id == parts[1] }
                    RoomHidden(hiddenThroughSequence = "1", roomId = parts[1])
                }
                // A new room's id is n plus the count after adding, so the first created room is
                // n1, which the quick-chat test expects.
                call == "POST /rooms" -> room("n${rooms.size + 1}", title = "New chat").also(rooms::add).let { created ->
                    MainRoomSnapshot(executions = emptyList(), members = emptyList(), messages = emptyList(), reactionCursor = "", room = created.info, viewerPersonId = "me")
                }
                call == "GET /group-invitations" -> GroupInvitationList(invitations.toList())
                call == "POST /agents" -> contractJson.decodeFromString(CreateAgentInput.serializer(), body!!).let {
                    // Every created agent gets the same fixed id and room id, and its prompt
                    // defaults to empty.
                    AgentResponse(AgentDetail(createdAt = "2025-06-01T12:00:00Z", id = "ag1", name = it.name, prompt = it.prompt.orEmpty(), revision = "1", roomId = "ar1", status = AgentStatus.Ready))
                }
                call.startsWith("POST /group-invitations/") -> {
                    val decided = invitations.first { it.id == parts[1] }
                    invitations.remove(decided)
                    // Either decision removes the invitation, but only an accepted one adds its
                    // room to the list.
                    if (contractJson.decodeFromString(DecideGroupInvitation.serializer(), body!!).decision == DecideGroupInvitationDecision.Accept) {
                        rooms += room(decided.room.id, title = decided.room.title)
                    }
                    NoContent
                }
                // Replies honour the limit query and default to all items when it is missing; the
                // unread count is always three.
                call == "GET /replies" -> ReplyFeedPage(items = replies.take(endpoint.query.firstOrNull { it.name == "limit" }?.value?.toInt() ?: replies.size), unreadCount = 3)
                else -> error("unexpected $call")
            } as Response
        }

        private fun folder(id: String, change: (RoomFolder) -> RoomFolder): RoomFolder {
            val index = folders.indexOfFirst { it.id == id }
            // The folder is replaced in place. An unknown id gives index -1, and the list access
            // then throws.
            return change(folders[index]).also { folders[index] = it }
        }

        private fun preferences(roomId: String, change: JsonObject): RoomPreferences {
            val index = rooms.indexOfFirst { it.id == roomId }
            var room = rooms[index]
            // Pinning sets pinnedAt to a fixed instant and unpinning clears it; a key missing from
            // the body leaves its field alone.
            change["pinned"]?.jsonPrimitive?.booleanOrNull?.let { room = room.copy(pinned = it, pinnedAt = if (it) "2025-06-01T11:59:00Z" else null) }
            change["markedUnread"]?.jsonPrimitive?.booleanOrNull?.let { room = room.copy(markedUnread = it) }
            // A mute key whose value is a string counts as muted; JSON null or any other value
            // unmutes.
            if ("mute" in change) room = room.copy(muted = change["mute"]?.jsonPrimitive?.contentOrNullSafe() != null)
            rooms[index] = room
            // The answer is the room's stored preferences after the change, with null muted or
            // pinned read as false.
            return RoomPreferences(room.markedUnread, room.muted == true, room.mutedUntil, room.pinned == true, room.pinnedAt, roomId)
        }

        private fun kotlinx.serialization.json.JsonPrimitive.contentOrNullSafe(): String? = if (isString) content else null

        // Any raw send fails the test at once.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Records navigation, so tests can check which route opened last and how many times back was
     * called.
     */
    private class Opened : Navigator {
        val routes = mutableListOf<Route>()
        override fun show(route: Route, presentation: RoutePresentation) { routes += route }
        /**
         * A jump to a message is recorded as a conversation route that holds both ids.
         */
        override fun showMessage(messageId: String, roomId: String) { routes += ConversationRoute(roomId, messageId) }
        var backs = 0
        override fun back() { backs++ }
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        override val primaryRoute: Route? get() = routes.lastOrNull()
    }

    /** The room list's binding, made of the program's own core services over [server]. */
    private inner class Context(server: Server, override val sleeper: Sleeper = idle) : RoomListContext {
        /**
         * Real sync dependencies over the fake server: a temporary snapshot cache, a probe that
         * always answers true, an unconfined io dispatcher, and the test's clock, sleeper and
         * scope.
         */
        private val sync = SyncDependencies(
            MessengerApi(server), SnapshotCache(Files.createTempDirectory("room-list").toFile(), log), log,
            probe = { true }, io = Dispatchers.Unconfined, now = { this@RoomListRulesTest.now }, sleeper = sleeper, scope = scope,
        )
        val toasts = ToastCenter()
        val shown = mutableListOf<String>()
        val opened = Opened()
        override val messenger = sync.api
        override val api: ApiClient = server
        override val catalog = RoomCatalog(sync)
        override val localizer = Localizer(CatalogLocale.En)
        override val logger = log
        override val navigator: Navigator = opened
        /**
         * begin is called at once with a fixed account id, before any model reads the defaults.
         */
        override val accountDefaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
        override val hub = sync.hub
        /**
         * Reading the codec fails the test, so any path that decodes an image becomes visible.
         */
        override val imageCodec: ImageCodec get() = error("the room list decodes no image here")
        override val presence = PresenceDirectory(PresenceApi(server), sync.hub, idle, log)
        override val timelines = TimelineDirectory(sync)
        /**
         * The preference writer works over the same catalog the context exposes, so an applied
         * change is visible through catalog.room right after the call.
         */
        override val preferences = RoomPreferenceWriter(messenger, timelines, catalog)
        override val now: () -> Instant = { this@RoomListRulesTest.now }
        /**
         * AI consent is always granted, so no flow waits on a consent prompt.
         */
        override val aiConsent = object : AiConsentGate {
            override val granted = true
            override suspend fun ensure() = true
        }
        override val alerts = AlertCenter(scope, idle, log)
        /**
         * With the idle sleeper the undo window never closes by itself, so tests end it either
         * with settle or by undoing through the toast action.
         */
        override val deferred = DeferredActions(scope, idle, toasts, { localizer }, log)
        override val archivePins = ArchiveRowPins(MemoryKeyValueStore())
        override val sourceSelection = ChatSourceSelection(log)
        override val firstFrame = sync.firstFrame
        override val appScope = scope
        override val telegramSaved = object : TelegramSavedChats {
            override val state = MutableStateFlow<TelegramSavedChat?>(null)
            override val offered = MutableStateFlow(false)
            override suspend fun start() = Unit
            override fun stop() = Unit
        }

        override suspend fun viewerTenantId(): String? = "me"
        override suspend fun refreshConnection() = Unit
        /**
         * Toasts are recorded only as text, and tests count them to check that an outcome was
         * told.
         */
        override fun toast(text: String, kind: ToastCenter.Kind) {
            shown += text
        }
    }

    /**
     * Room factory: every room is a Group with the same avatar, and pinnedAt is filled only when
     * pinned is true.
     */
    private fun room(
        id: String,
        title: String = "Room $id",
        at: String = "2025-06-01T10:00:00Z",
        unread: Long = 0,
        pinned: Boolean? = null,
        muted: Boolean? = null,
        markedUnread: Boolean? = null,
    ) = RoomEntry(
        avatar = RoomAvatarPresentation.Lifeos, id = id, kind = RoomInfoKind.Group, lastActivityAt = at, purpose = RoomInfoPurpose.Group,
        title = title, unreadCount = unread, pinned = pinned, pinnedAt = if (pinned == true) "2025-05-01T00:00:00Z" else null,
        muted = muted, markedUnread = markedUnread,
    )

    /**
     * Reply factory: every reply is unread, comes from a person who is not the viewer, and sits in
     * room a unless told otherwise.
     */
    private fun reply(id: String, at: String, roomId: String = "a") = ReplyFeedItem(
        kinds = emptyList(),
        message = ReplyFeedMessage(
            author = RoomMessageAuthor(displayName = "Ann", isSelf = false, kind = RoomMessageAuthorKind.Person),
            createdAt = at, excerpt = "ok", hasAttachments = false, id = id,
        ),
        room = room(roomId).info, unread = true,
    )

    /**
     * Four rooms that cover the list rules: a has unread messages, b is the newest but muted with
     * unread, c is pinned and older than a and b, and d is marked unread with no count.
     */
    private fun Server.withRooms() = apply {
        rooms += room("a", at = "2025-06-01T10:00:00Z", unread = 2)
        rooms += room("b", at = "2025-06-01T11:00:00Z", unread = 5, muted = true)
        rooms += room("c", at = "2025-06-01T09:00:00Z", pinned = true)
        rooms += room("d", at = "2025-06-01T08:00:00Z", markedUnread = true)
    }

    @Test
    fun `the chat list puts pinned rooms first, and the shelf counts what calls for attention, muted rooms aside`() = runBlocking {
        val context = Context(Server().withRooms())
        // The catalog is loaded before the model is built, so the model starts from the seeded
        // rooms.
        context.catalog.refresh()
        val model = RoomListModel(context, scope)
        // Pinned c leads, and the rest follow latest activity first: b, then a, then d.
        assertEquals(listOf("c", "b", "a", "d"), model.visible().map { it.id })

        val work = RoomFolder(id = "f1", roomIds = listOf("a", "b"), title = "Work")
        // The shelf state is built straight from one folder and the catalog's rooms at the fixed
        // clock, with no source involved.
        val shelf = LifeosSourceState(context.localizer).of(listOf(work), context.catalog.rooms.value, now)
        assertEquals(2, shelf.unread, "a has unread messages and d is marked unread; b is muted")
        assertEquals(1, shelf.folders.single().unread)
        // A folder the user made can be edited and removed; an automatic one offers no actions and
        // accepts no rooms.
        assertEquals(setOf(FolderAction.Edit, FolderAction.Remove), shelf.folders.single().actions)
        val automatic = LifeosSourceState(context.localizer).of(listOf(work.copy(automatic = true)), emptyList(), now)
        assertTrue(automatic.folders.single().actions.isEmpty() && !automatic.folders.single().acceptsRooms)
    }

    @Test
    fun `folders are created, opened and edited against the server, and a refused create is retried under the same id`() = runBlocking {
        val server = Server().withRooms()
        val context = Context(server)
        val model = RoomListModel(context, scope)
        val created = model.folders.create(FolderDraft("Work", listOf("a")))
        assertEquals(created.id, model.folders.state.value.selection, "a new folder opens")
        // update replaces both the title and the room list of the folder.
        model.folders.update(created.id, FolderDraft("Job", listOf("b")))
        assertEquals(RoomFolder(id = created.id, roomIds = listOf("b"), title = "Job"), model.folders.state.value.folder(created.id))

        server.refusal = "room_folder_conflict"
        runCatching { model.folders.create(FolderDraft("Home", emptyList())) }
        server.refusal = null
        model.folders.create(FolderDraft("Home", emptyList()))
        // The client request id is cut out of each recorded JSON body; the refused create and its
        // retry must carry the same one.
        val ids = server.calls.filter { it.startsWith("POST /room-folders") && "Home" in it }.map { it.substringAfter("clientRequestId\":\"").substringBefore('"') }
        assertEquals(2, ids.size)
        assertEquals(ids[0], ids[1])
    }

    @Test
    fun `the shelf's folder actions reach the room list, and a chat dropped on a folder is placed with an undo`() = runBlocking {
        val server = Server().withRooms()
        val context = Context(server)
        context.catalog.refresh()
        val model = RoomListModel(context, scope)
        val work = model.folders.create(FolderDraft("Work", emptyList()))
        // The views do nothing, because only the source's requests are under test.
        val source = LifeosSource(context.sourceSelection, LifeosViews({}, { _, _ -> }))
        val sheets = RoomListSheets()
        val host = RegisterHost(model, sheets, scope)
        val notice = PlacementNotice(host, context.toasts, context.localizer)
        val requests = mutableListOf<FolderRequest>()
        // The collector hands every request to perform, as the room list does, and keeps a copy
        // for the order check.
        scope.launch { source.requests.collect { requests += it; host.perform(it, notice) } }

        source.folder(work.id, FolderAction.Edit)
        source.act(SourceAction.CreateFolder)
        source.dropRoom("a", work.id)
        assertEquals(listOf(FolderRequest.Edit(work.id), FolderRequest.Create, FolderRequest.Place("a", work.id)), requests)
        // Edit opens the folder's edit sheet, and Create opens folder creation with an empty seed.
        assertEquals(RoomListSheet.EditFolder(work), sheets.sheet)
        assertEquals(emptyList(), sheets.folderCreation?.seed)
        assertEquals(listOf("a"), model.folders.state.value.folder(work.id)?.roomIds)
        // The placement toast's action is the undo, which takes the room out of the folder on the
        // server.
        context.toasts.performAction()
        assertEquals(emptyList(), server.folders.single { it.id == work.id }.roomIds, "undo takes the chat out again")
    }

    @Test
    fun `row actions write the viewer's preferences and archiving waits for its undo window`() = runBlocking {
        val server = Server().withRooms()
        val context = Context(server)
        context.catalog.refresh()
        val model = RoomListModel(context, scope)
        val a = context.catalog.room("a")!!
        // pin and markUnread return true only when the writer applied the change.
        assertTrue(model.preferences.pin(a, true))
        assertTrue(model.preferences.markUnread(context.catalog.room("c")!!, true))
        assertTrue(server.calls.any { it == "PUT /rooms/c/preferences {\"markedUnread\":true}" })
        assertEquals(true, context.catalog.room("a")?.pinned)
        // a is now pinned beside c, so the two pinned rooms lead; sorting the ids ignores their
        // order between themselves.
        assertEquals(listOf("a", "c"), model.visible().take(2).map { it.id }.sorted())

        server.refusal = "room_preferences_forbidden"
        // With the refusal set, unmute returns false and exactly one toast is shown.
        assertFalse(model.preferences.unmute(context.catalog.room("b")!!))
        assertEquals(1, context.shown.size, "a refused write is told")
        server.refusal = null

        // archive hides the row locally at once, while the hide request waits for the undo window.
        model.actions.archive(a)
        assertFalse(model.source().any { it.id == "a" }, "an archived row leaves at once")
        context.toasts.performAction()
        assertTrue(model.source().any { it.id == "a" }, "undo brings it back")
        // After the undo, no hide request has been sent at all.
        assertTrue(server.calls.none { it.startsWith("POST /rooms/a/hide") })
        model.actions.archive(a)
        // settle ends the window without an undo, so the hide request goes out.
        context.deferred.settle()
        assertTrue(server.calls.any { it.startsWith("POST /rooms/a/hide") })
    }

    @Test
    fun `swipes offer what the row permits`() {
        val plain = room("a")
        // A plain row offers unread and pin on the start side, and each becomes its opposite when
        // the row is already marked or pinned.
        assertEquals(listOf(RowSwipe.Unread, RowSwipe.Pin), RowSwipePlan.of(plain, RowFlags()).start)
        assertEquals(listOf(RowSwipe.Read, RowSwipe.Unpin), RowSwipePlan.of(plain.copy(markedUnread = true), RowFlags(pinned = true)).start)
        assertEquals(listOf(RowSwipe.Unread), RowSwipePlan.of(plain, RowFlags(fixedPin = true)).start, "a fixed pin is not swiped")
        assertTrue(RowSwipe.Unmute in RowSwipePlan.of(plain, RowFlags(muted = true)).end)
        // A non-null check means selection mode, which turns off swipes on both sides.
        assertEquals(RowSwipePlan(emptyList(), emptyList()), RowSwipePlan.of(plain, RowFlags(checked = false)), "selection mode swipes nothing")
    }

    @Test
    fun `an accepted invitation opens its room, and a failed decision keeps the invitation`() = runBlocking {
        val server = Server()
        val user = AuthUser(displayName = "Ann", id = "p2")
        server.invitations += GroupInvitation("2025-07-01T00:00:00Z", "1", "i1", user, user, GroupInvitationRoom("g1", "Book club"), GroupInvitationStatus.Pending)
        server.invitations += GroupInvitation("2025-07-01T00:00:00Z", "1", "i2", user, user, GroupInvitationRoom("g2", "Chess"), GroupInvitationStatus.Pending)
        val context = Context(server)
        val model = RoomListModel(context, scope)
        model.invitations.refresh()

        // Declining the second invitation is refused, so both invitations stay and the failure
        // code is kept as the error.
        server.refusal = "invitation_expired"
        model.invitations.decide(model.invitations.state.value.invitations[1], DecideGroupInvitationDecision.Decline)
        assertEquals(2, model.invitations.state.value.invitations.size)
        assertEquals("invitation_expired", (model.invitations.state.value.error as ApiError.Failure).failure.code)
        server.refusal = null

        // Accepting the first invitation removes it, opens its room, and leaves the joined room in
        // the catalog.
        model.invitations.decide(model.invitations.state.value.invitations[0], DecideGroupInvitationDecision.Accept)
        assertEquals(listOf("i2"), model.invitations.state.value.invitations.map { it.id })
        assertEquals(ConversationRoute("g1"), context.opened.routes.last())
        assertTrue(context.catalog.room("g1") != null, "the joined room is in the list")
    }

    @Test
    fun `a quick chat is created once and opened, and a failed create leaves its error`() = runBlocking {
        val server = Server()
        val context = Context(server)
        val model = RoomListModel(context, scope)
        // The first create is refused. The retry must reuse its client request id, so exactly one
        // distinct id appears across both calls.
        server.refusal = "rooms_limit"
        model.quickChat()
        assertEquals("rooms_limit", (model.creation.state.value.error as ApiError.Failure).failure.code)
        assertTrue(context.shown.isNotEmpty())
        server.refusal = null
        model.quickChat()
        assertNull(model.creation.state.value.error)
        assertEquals(ConversationRoute("n1"), context.opened.routes.last())
        // The trailing space matches only POST /rooms itself, not longer paths under it.
        val ids = server.calls.filter { it.startsWith("POST /rooms ") }.map { it.substringAfter("clientRequestId\":\"").substringBefore('"') }
        assertEquals(1, ids.toSet().size, "the retry is the same intent")
    }

    @Test
    fun `a group agent is created and the sheet goes back to the group, while a refused create stays with its error`() = runBlocking {
        val server = Server()
        val context = Context(server)
        val model = CreateAgentModel(context, scope, AgentDestination.Group)
        model.pick(AgentProfession.entries.first())
        server.refusal = "agents_limit"
        model.submit()
        assertEquals("agents_limit", (model.draft.value.error as ApiError.Failure).failure.code)
        // A refused submit keeps the sheet open; a successful one goes back once and opens no
        // route.
        assertEquals(0, context.opened.backs)
        server.refusal = null
        model.submit()
        assertEquals(1, context.opened.backs)
        assertTrue(context.opened.routes.isEmpty(), "a group agent opens no chat of its own")
        assertEquals(1, server.calls.filter { it.startsWith("POST /agents ") }.map { it.substringAfter("clientRequestId\":\"").substringBefore('"') }.toSet().size)
    }

    @Test
    fun `the replies digest shows the newest reply, placed among the rooms by time, and a refresh keeps older pages`() = runBlocking {
        val server = Server()
        server.replies += reply("m3", "2025-06-01T10:30:00Z")
        server.replies += reply("m2", "2025-06-01T09:30:00Z")
        val digest = ReplyDigest(Context(server))
        digest.refresh()
        assertEquals("m3", digest.state.value.latest?.message?.id)
        assertEquals(3, digest.state.value.unreadCount)
        // A single call shows the digest asked for one page only.
        assertTrue(server.calls.single().startsWith("GET /replies"))

        val rest = listOf(room("x", at = "2025-06-01T11:00:00Z"), room("y", at = "2025-06-01T10:00:00Z"))
        // Rooms are ordered newest first, and the reply goes before the first older room. A reply
        // between x and y lands at index 1, and one older than both lands at the end, at index 2.
        assertEquals(1, RepliesPlacement.index(rest, "2025-06-01T10:30:00Z", more = false))
        assertEquals(2, RepliesPlacement.index(rest, "2025-06-01T09:00:00Z", more = false))
        // While more rooms may still load, a place after all loaded rows cannot be known yet, so
        // the index is null.
        assertNull(RepliesPlacement.index(rest, "2025-06-01T09:00:00Z", more = true), "an older room may still come")

        val loaded = listOf(reply("m2", "2025-06-01T09:30:00Z"), reply("m1", "2025-06-01T08:30:00Z"))
        val head = ReplyFeedPage(items = listOf(reply("m3", "2025-06-01T10:30:00Z"), reply("m2", "2025-06-01T09:30:00Z")), nextBefore = "m2", unreadCount = 1)
        // A fresh head page is joined to the loaded pages at the reply they share: head [m3, m2]
        // and loaded [m2, m1] give [m3, m2, m1], so the older page is kept.
        assertEquals(listOf("m3", "m2", "m1"), ReplyHead.merged(loaded, "m1", head).items.map { it.message.id })
    }

    @Test
    fun `search asks for rooms and people once the term is long enough, and room hits page on`() = runBlocking {
        val server = Server()
        server.rooms += listOf(room("a", title = "Book club"), room("b", title = "Board"), room("c", title = "Chess"))
        server.contacts += ContactSummary(addedAt = "2025-01-01T00:00:00Z", displayName = "Bob", id = "p3")
        // Nothing waits between keystrokes here, so each term is asked for at once.
        val search = RoomSearch(Context(server, Sleeper {}), scope)
        search.update("b")
        // A one-letter term sends nothing to the server.
        assertTrue(server.calls.isEmpty(), "one letter does not search")
        search.update(" bo ")
        // The term is trimmed before searching.
        assertEquals("bo", search.term.value)
        assertEquals(listOf("Book club"), search.rooms.state.value.items.map { it.title })
        assertEquals(listOf("Bob"), search.contacts.state.value.items.map { it.displayName })
        assertTrue(search.messages.state.value.items.isEmpty() && !search.messages.state.value.loading)
        // The fake server serves one room per page, so loadMore adds Board after Book club.
        search.rooms.loadMore()
        assertEquals(listOf("Book club", "Board"), search.rooms.state.value.items.map { it.title })
    }

    @Test
    fun `the archive lists hidden chats and a restored chat returns to the list, while a refused restore keeps it`() = runBlocking {
        val server = Server()
        server.archived += listOf(room("y"), room("z"))
        val context = Context(server)
        val archive = ArchiveList(context, scope)
        archive.start()
        assertEquals(listOf("y", "z"), archive.state.value.rooms.map { it.id })
        // Restoring z returns true, removes it from the archive and puts it into the catalog.
        assertTrue(archive.restore(archive.state.value.rooms.last()))
        assertEquals(listOf("y"), archive.state.value.rooms.map { it.id })
        assertEquals(listOf("z"), context.catalog.rooms.value.map { it.id })
        server.refusal = "room_not_hidden"
        // A refused restore returns false and keeps y; both the success and the failure showed a
        // toast.
        assertFalse(archive.restore(archive.state.value.rooms.single()))
        assertEquals(listOf("y"), archive.state.value.rooms.map { it.id })
        assertEquals(2, context.shown.size, "both outcomes are told")
    }

    @Test
    fun `a face-consent request is reviewed before it is granted, and leaves the inbox once decided`() = runBlocking {
        val server = Server()
        server.consents += FaceConsentRequest("2025-06-01T00:00:00Z", "c1", PersonSummary(displayName = "Ann", id = "p2"))
        val context = Context(server)
        val inbox = FaceConsentInbox(context)
        inbox.refresh()
        val request = inbox.state.value.requests.single()
        // review only marks the request as under review; nothing is sent until decide.
        inbox.review(request)
        assertEquals(request, inbox.state.value.reviewing)
        inbox.decide(request, DecideFaceConsentDecision.Grant)
        assertTrue(inbox.state.value.requests.isEmpty())
        assertNull(inbox.state.value.reviewing)
        // Granting posts to the request's decision path with grant in the body.
        assertTrue(server.calls.any { it.startsWith("POST /face-recognition/requests/c1/decision") && "grant" in it })
    }
}
