/*
 * Tests the sync layer against a scripted transport and a cache in a temporary directory. The
 * areas covered are room list paging and flags, the catalog, read receipts, filters and ordering,
 * timeline merging and gap repair, the outbox, an opened timeline, preference writes, and a drain
 * that cannot store. Each test queues server answers in the order its requests will be made, then
 * checks the recorded requests. A request with no queued answer ends as a transport failure, which
 * the failed refresh and the offline send rely on. Hub tasks sleep forever, so nothing re-reads on
 * its own.
 */
package life.lifeos.core.sync

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.ReplyExpectation
import life.lifeos.core.contracts.ReplyExpectationKind
import life.lifeos.core.contracts.ReplyExpectationSource
import life.lifeos.core.contracts.ReplyExpectationState
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomChanges
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.ScriptedTransport
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class SyncRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val transport = ScriptedTransport()
    /**
     * The API runs over the scripted transport with a token provider that always returns the same
     * token and never changes its context generation.
     */
    private val api = MessengerApi(
        AuthorizedApiClient(
            transport,
            RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")),
            object : AccessTokenProvider {
                override suspend fun validAccessToken() = "a"
                override suspend fun renewAfterRejection(rejected: String) = "a"
                override val contextGeneration = 0L
            },
            UpgradeMonitor(),
            logger,
        ),
    )
    /**
     * The outbox and catalog tests read and write through this cache, so whatever one step saves
     * is visible to the next.
     */
    private val cache = SnapshotCache(Files.createTempDirectory("sync-test").toFile(), logger)

    /** A hub task waits here forever, so nothing re-reads behind the test's back. */
    private val idle = Sleeper { _: Duration -> awaitCancellation() }

    /**
     * Every set of dependencies built here gets the idle sleeper, an always-true probe and the
     * test's own scope, so cancelling the scope stops background delivery.
     */
    private fun dependencies(scope: CoroutineScope) =
        SyncDependencies(api, cache, logger, probe = { true }, sleeper = idle, scope = scope)

    /**
     * Builds a room row with a fixed last activity. The kind follows the purpose, and giving a pin
     * time makes the row pinned.
     */
    private fun room(
        id: String,
        purpose: RoomInfoPurpose = RoomInfoPurpose.Group,
        unread: Long = 0,
        pinnedAt: String? = null,
        reply: ReplyExpectation? = null,
    ) = RoomEntry(
        avatar = RoomAvatarPresentation.Lifeos,
        id = id,
        kind = if (purpose == RoomInfoPurpose.Direct) RoomInfoKind.Direct else RoomInfoKind.Group,
        lastActivityAt = "2024-05-01T10:00:00Z",
        purpose = purpose,
        title = id,
        unreadCount = unread,
        pinned = pinnedAt != null,
        pinnedAt = pinnedAt,
        replyExpectation = reply,
    )

    /**
     * Encodes a room list page as the server sends it. `next` is the paging cursor, and `replies`
     * tells whether the server filtered the page by reply expectation.
     */
    private fun page(vararg rooms: RoomEntry, next: String? = null, replies: Boolean? = null) =
        contractJson.encodeToString(RoomList.serializer(), RoomList(nextBefore = next, replyExpectations = replies, rooms = rooms.toList()))

    private val info = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "r", kind = RoomInfoKind.Group, purpose = RoomInfoPurpose.Group, title = "R")

    /**
     * Message n gets id "m" followed by n and sequence n, so sequence order matches number order.
     */
    private fun message(n: Int, clientRequestId: String? = null) = RoomMessage(
        author = RoomMessageAuthor(displayName = "Ann", isSelf = false, kind = RoomMessageAuthorKind.Person),
        clientRequestId = clientRequestId,
        createdAt = "2024-05-01T10:00:00Z",
        id = "m$n",
        role = RoomMessageRole.User,
        sequence = "$n",
        text = "text $n",
    )

    /**
     * Builds a snapshot of the numbered messages; `olderThan` marks where older history continues.
     */
    private fun snapshot(numbers: IntRange, olderThan: String? = null) = MainRoomSnapshot(
        executions = emptyList(),
        members = emptyList(),
        messages = numbers.map { message(it) },
        olderThan = olderThan,
        reactionCursor = "0",
        room = info,
        viewerPersonId = "me",
    )

    private fun ids(state: TimelineState?) = state?.messages?.map { it.id }

    @Test
    fun roomListFlagsAndTheReplyExpectationCheck() = runBlocking<Unit> {
        // These three answers serve the three `rooms` calls below, in order.
        transport.enqueue(200, page(room("a"), room("saved", RoomInfoPurpose.Saved)))
        transport.enqueue(200, page(room("b"), replies = true))
        transport.enqueue(200, page(room("c")))

        // No flag goes out as "false"; a retired saved room never reaches the caller.
        assertEquals(listOf("a"), api.rooms().rooms.map { it.id })
        // With no filter set, the request has no query string at all.
        assertNull(transport.requests[0].url.query)
        api.rooms(before = "c1", unreadOnly = true, replyRequired = true)
        // The parameters are compared as a set, so their order in the query does not matter.
        assertEquals(setOf("before=c1", "unread=true", "replyRequired=true"), transport.requests[1].url.query.split("&").toSet())
        // A page the server did not filter by reply expectation is refused rather than shown as filtered.
        assertIs<ApiError.Decoding>(assertFailsWith<ApiError> { api.rooms(replyRequired = true) })
    }

    @Test
    fun catalogPagesRestoresAndKeepsShownRoomsWhenARefreshFails() = runBlocking<Unit> {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val catalog = RoomCatalog(dependencies(scope))
        // The first page carries cursor c1, so more is available; the second page carries none.
        transport.enqueue(200, page(room("a", unread = 3), room("b"), next = "c1"))
        transport.enqueue(200, page(room("b"), room("c")))

        catalog.refresh()
        assertTrue(catalog.state.value.hasMore)
        catalog.loadMore()
        // Room b arrives on both pages but is listed once.
        assertEquals(listOf("a", "b", "c"), catalog.rooms.value.map { it.id })
        assertEquals("before=c1", transport.requests[1].url.query)
        assertEquals(false, catalog.state.value.hasMore)

        // A failed refresh keeps the rows and the Ready phase and records the error.
        catalog.refresh()
        assertEquals(RoomCatalog.Phase.Ready, catalog.phase.value)
        assertIs<ApiError.Transport>(catalog.state.value.lastSyncError)
        assertEquals(3, catalog.rooms.value.size)

        // Read marking and archiving show at once.
        catalog.markRead("a")
        assertEquals(0, catalog.room("a")?.unreadCount)
        catalog.archived("b")
        // Archiving b gives an archive summary counting one room. Unarchiving clears the summary
        // to null, and b is still listed.
        assertEquals(1L, catalog.archive.value?.count)
        catalog.unarchived("b")
        assertNull(catalog.archive.value)
        assertTrue(catalog.room("b") != null)

        // The first page read is on disk for the next start; nothing shown means a failure is the phase.
        val next = RoomCatalog(dependencies(scope))
        // restore reads what the first catalog saved, so no answer is queued. Room c, which came
        // from loadMore, is not among the restored rows.
        next.restore()
        assertEquals(listOf("a", "b"), next.rooms.value.map { it.id })
        // A fresh empty cache restores nothing, so the failed refresh becomes the Failed phase
        // instead of an error kept beside rows.
        val empty = RoomCatalog(SyncDependencies(api, SnapshotCache(Files.createTempDirectory("e").toFile(), logger), logger, { true }, scope = scope))
        empty.refresh()
        assertIs<RoomCatalog.Phase.Failed>(empty.phase.value)
        scope.cancel()
    }

    @Test
    fun readAcknowledgerSendsOneNewerReceiptAtATime() {
        // m5 goes out at once. m7, seen while m5 is pending, is held and handed out on success.
        // After m7 fails, m9 is held until retry hands it out. Once that succeeds, the older m8
        // sends nothing.
        val reads = ReadAcknowledger()
        assertEquals("m5", reads.see(ReadCandidate("m5", "5"))?.messageId)
        assertNull(reads.see(ReadCandidate("m7", "7")))
        assertEquals("m7", reads.succeeded()?.messageId)
        reads.failedRequest()
        assertNull(reads.see(ReadCandidate("m9", "9")))
        assertEquals("m9", reads.retry()?.messageId)
        reads.succeeded()
        assertNull(reads.see(ReadCandidate("m8", "8")))
    }

    @Test
    fun filtersAdmitByKindUnreadAndAwaitedReplyAndPinsLeadTheOrder() {
        val pending = ReplyExpectation(
            pendingCount = 1,
            rulesVersion = "1",
            source = ReplyExpectationSource(id = "s", kind = ReplyExpectationKind.MessageRequest, ruleId = "q"),
            state = ReplyExpectationState.Pending,
        )
        val direct = room("d", RoomInfoPurpose.Direct, unread = 2)
        val asked = room("g", reply = pending)
        val quiet = room("q")
        // Only d is a direct room with unread messages; g is a group with nothing unread, and q
        // has neither.
        val filters = RoomFilters(kinds = setOf(RoomKind.Direct), unreadOnly = true)
        assertEquals(listOf(direct), listOf(direct, asked, quiet).filter(filters::admits))
        // Only g carries a pending reply expectation.
        assertEquals(listOf(asked), listOf(direct, asked, quiet).filter(RoomFilters(awaitingReplyOnly = true)::admits))
        val sorted = filters.copy(sort = RoomSort.Title)
        // The Direct kind, unread-only and the non-standard Title sort make three chips.
        assertEquals(3, sorted.appliedCount)
        assertEquals(RoomFilters(unreadOnly = true, sort = RoomSort.Title), sorted.clearing(RoomFilters.Facet.Kind(RoomKind.Direct)))
        // Clearing the only non-standard setting gives back the standard filters.
        assertEquals(RoomFilters.standard, RoomFilters(sort = RoomSort.Oldest).clearing(RoomFilters.Facet.Sort))

        // The expected order shows the Main room leading, pinned rows next with the newest pin
        // first, and the rest by title.
        val shown = RoomListSelection(null, RoomFilters(sort = RoomSort.Title), java.util.Locale.ENGLISH).apply(
            listOf(room("z"), room("older", pinnedAt = "2024-01-01T00:00:00Z"), room("main", RoomInfoPurpose.Main), room("newer", pinnedAt = "2024-02-01T00:00:00Z"), room("b")),
        )
        assertEquals(listOf("main", "newer", "older", "b", "z"), shown.map { it.id })
    }

    @Test
    fun timelineMergesChangesAndRepairsAGap() {
        val start = TimelineState(snapshot(1..3))
        val changes = RoomChanges(
            executions = emptyList(), hasMore = false, hidden = listOf("m1"), members = emptyList(),
            messages = listOf(message(4), message(5)), nextAfterSequence = "5", reacted = emptyList(),
            reactionCursor = "0", room = info, viewerPersonId = "me",
        )
        // The page hides m1, adds m4 and m5, and moves the after-sequence cursor to 5.
        val synced = start.applyChanges(listOf(changes))
        assertEquals(listOf("m2", "m3", "m4", "m5"), ids(synced))
        assertEquals("5", synced.cursors.afterSequence)
        // A page whose cursor goes back from 5 to 4 is rejected with SyncFailure.
        assertFailsWith<SyncFailure> { synced.applyChanges(listOf(changes.copy(nextAfterSequence = "4"))) }

        // After a long absence the newest page is placed above the loaded history, with an open gap between.
        val placed = start.placing(snapshot(20..21, olderThan = "m20"))
        assertEquals(listOf("m1", "m2", "m3", "m20", "m21"), ids(placed))
        assertEquals(TimelineGap(before = "m20", freshFrom = "20", open = true), placed.gap)
        // An older page that reaches the loaded history closes the gap and drops what it no longer holds.
        val page = MainRoomSnapshot(
            executions = emptyList(), members = emptyList(),
            messages = listOf(message(1), message(3), message(4)), olderThan = "m0",
            reactionCursor = "0", room = info, viewerPersonId = "me",
        )
        // The older page reaches m1, which closes the gap. m2 is dropped because the page no
        // longer holds it, and m4 is added below m20.
        val joined = placed.fillingGap(page)
        assertNull(joined.gap)
        assertEquals(listOf("m1", "m3", "m4", "m20", "m21"), ids(joined))
    }

    @Test
    fun outboxReportsEachAttemptAndKeepsWhatTheServerDidNotTake() = runBlocking<Unit> {
        // A fresh outbox over the shared cache, with no answer queued yet.
        val outbox = Outbox(cache, api)
        val reports = mutableListOf<SendAttempt>()
        val message = OutgoingMessage("r", SendRoomMessage(clientRequestId = "c1", text = "hi"), java.time.Instant.now())
        assertTrue(outbox.enqueue(message))

        // Offline: the outcome is unknown, the message stays queued.
        assertEquals(SendOutcome.Uncertain, outbox.send("c1", report = { reports += it }))
        assertEquals(OutgoingMessage.State.Uncertain, outbox.pending("r").single().state)
        // The retry lands and leaves the queue.
        transport.enqueue(200, contractJson.encodeToString(AcceptedRoomMessage.serializer(), AcceptedRoomMessage(message = message(1, "c1"))))
        assertIs<SendOutcome.Accepted>(outbox.send("c1", report = { reports += it }))
        assertTrue(outbox.pending("r").isEmpty())

        // A definitive refusal is kept as refused; an upgrade demand sent nothing.
        outbox.enqueue(message.copy(request = message.request.copy(clientRequestId = "c2")))
        // A 422 that says never to retry leaves the message queued as Refused with the server's
        // code.
        transport.enqueue(422, """{"code":"room_closed","details":{},"retry":"never","status":422}""")
        assertIs<SendOutcome.Refused>(outbox.send("c2", report = { reports += it }))
        assertEquals(OutgoingMessage.State.Refused("room_closed"), outbox.pending("r").single().state)
        outbox.enqueue(message.copy(request = message.request.copy(clientRequestId = "c3")))
        // A 426 upgrade demand is reported as NotSent. The final list shows one report per
        // attempt, in order.
        transport.enqueue(426, """{"code":"client_upgrade_required","details":{},"retry":"never","status":426}""")
        outbox.send("c3", report = { reports += it })
        assertEquals(listOf(SendAttempt.Failed, SendAttempt.Accepted, SendAttempt.Failed, SendAttempt.NotSent), reports)
    }

    @Test
    fun openedRoomShowsItsSnapshotAndTheAcceptedSend() = runBlocking<Unit> {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val timelines = TimelineDirectory(dependencies(scope))
        // This snapshot answers the single request that start makes.
        transport.enqueue(200, contractJson.encodeToString(MainRoomSnapshot.serializer(), snapshot(1..2)))
        val timeline = timelines.retain("r")
        timeline.start()
        assertEquals(listOf("m1", "m2"), ids(timeline.state.value))

        transport.enqueue(200, contractJson.encodeToString(AcceptedRoomMessage.serializer(), AcceptedRoomMessage(message = message(3, "c9"))))
        // send returns Queued at once while delivery runs in the scope. The test waits up to five
        // seconds for m3 to appear in the state.
        assertEquals(SendOutcome.Queued, timeline.send(SendRoomMessage(clientRequestId = "c9", text = "text 3")))
        withTimeout(5_000) { timeline.state.first { it?.messages?.any { m -> m.id == "m3" } == true } }
        // The last request made is the one to the room's messages path.
        assertTrue(transport.requests.last().url.path.endsWith("/rooms/r/messages"))
        scope.cancel()
    }

    @Test
    fun preferenceWritesSendOnlyTheChangeAndShowTheSavedPreferences() = runBlocking<Unit> {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val dependencies = dependencies(scope)
        val catalog = RoomCatalog(dependencies)
        // The writer updates a separate timeline directory and the catalog built on the same
        // dependencies.
        val writer = RoomPreferenceWriter(api, TimelineDirectory(dependencies), catalog)
        transport.enqueue(200, page(room("a"), room("b")))
        catalog.refresh()

        // Building a body needs no server, so these two checks queue nothing.
        assertEquals("""{"mute":null}""", RoomPreferenceChange(mute = RoomMuteChange.TurnOff).body().toString())
        assertEquals("""{"pinned":true,"mute":"day"}""", RoomPreferenceChange(true, RoomMuteChange.For(RoomMuteDuration.Day)).body().toString())
        transport.enqueue(200, contractJson.encodeToString(RoomPreferences.serializer(), RoomPreferences(pinned = true, pinnedAt = "2024-05-02T10:00:00Z", roomId = "a")))
        val applied = assertIs<RoomPreferenceWriter.Outcome.Applied>(writer.change("a", RoomPreferenceChange(pinned = true)))
        assertTrue(applied.preferences.pinned)
        // Only the pin went out in the request body.
        assertEquals("""{"pinned":true}""", transport.requests.last().body?.decodeToString())
        assertTrue(catalog.room("a")!!.viewerState.pinned)
        // The saved preferences belong to a, so b's row is unchanged.
        assertEquals(false, catalog.room("b")!!.viewerState.pinned)

        transport.enqueue(404, """{"code":"unknown_room","details":{},"retry":"never","status":404}""")
        // The first change freed the room, so this call is sent rather than answered InFlight. It
        // returns the server's code from the 404.
        val refused = assertIs<RoomPreferenceWriter.Outcome.Refused>(writer.change("a", RoomPreferenceChange(pinned = false)))
        assertEquals("unknown_room", refused.error.code)
        scope.cancel()
    }

    @Test
    fun drainStopsAtAMessageWhoseClaimCannotBeStored() = runBlocking<Unit> {
        val outbox = Outbox(cache, api)
        assertTrue(outbox.enqueue(OutgoingMessage("r", SendRoomMessage(clientRequestId = "c1", text = "hi"), java.time.Instant.now())))
        // From here every write fails; a second write means drain took the same message again.
        var writes = 0
        // The hook counts writes, so taking the same message a second time would throw
        // IllegalStateException instead of the IOException.
        cache.onWrite = { check(++writes == 1) { "drain took the unstored message again" }; throw java.io.IOException("read-only") }
        // The drain reports that it is blocked, and the message is still counted as unsent.
        assertTrue(outbox.drain("r").blocked)
        assertEquals(1, outbox.unsentCount())
    }
}
