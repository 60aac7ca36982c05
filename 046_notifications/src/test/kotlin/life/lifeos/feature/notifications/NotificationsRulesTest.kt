/*
 * Drives the notifications feature against an in-memory server and a navigator that only records
 * what it is asked to show. The tests cover the feed's paging, refresh merge and filter switch,
 * failure phases, opening and marking read, Telegram route building, and grouping by day. Each
 * test fills a Server and wraps it in Services. It then calls NotificationFeed, NotificationsModel
 * or the static helpers directly and asserts state right after each call. All tests share one
 * logger, one account's defaults and one coroutine scope, and the scope is cancelled after every
 * test.
 */
package life.lifeos.feature.notifications

import java.time.Instant
import java.time.ZoneOffset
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
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.NotificationFilter
import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationKind
import life.lifeos.core.contracts.NotificationOpens
import life.lifeos.core.contracts.NotificationPage
import life.lifeos.core.contracts.NotificationReadInput
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.feature.notifications.model.NotificationDays
import life.lifeos.feature.notifications.model.NotificationFeed
import life.lifeos.feature.notifications.model.NotificationOpening
import life.lifeos.feature.notifications.model.NotificationsModel

class NotificationsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. Unconfined starts
     * coroutines in the calling thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * Defaults begin for one account before any Services builds its IntentLedger on them.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }

    @AfterTest
    fun end() = scope.cancel()

    /** The notifications server: pages of [PAGE] items per filter, newest first, and the read flags. */
    private class Server : ApiClient {
        // New items go in at index 0, so the list runs newest first and page slices start at the
        // latest item.
        val items = mutableListOf<NotificationItem>()
        val reads = mutableListOf<NotificationReadInput>()
        // Holds the query of every list request, by parameter name, so tests can check the filter
        // and opens values the feed sent.
        val queries = mutableListOf<Map<String, List<String>>>()
        // When set, every call throws it before dispatch, so a failed call records no query or
        // read.
        var failing: ApiError? = null

        // Each item starts unread, and its message id, text and title are all built from its id.
        fun add(id: String, kind: NotificationKind, at: String, roomId: String = "r1") {
            items.add(0, NotificationItem(id, kind, at, NotificationOpens(roomId = roomId, messageId = "m-$id"), false, "text $id", "title $id"))
        }

        // The cast is unchecked because only the method and path tie each branch's value to the
        // endpoint's Response type.
        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            failing?.let { throw it }
            // Calls are dispatched by method plus path; any other pair fails the test through
            // error.
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            return when (call) {
                "GET /notifications" -> {
                    // Repeated names collect into one list, and a parameter with no value becomes
                    // an empty string.
                    val query = endpoint.query.groupBy({ it.name }, { it.value.orEmpty() })
                    queries += query
                    // A request without exactly one filter value throws here.
                    val filter = NotificationFilter.of(query.getValue("filter").single())
                    // Only All and Mentions are served; any other filter gets an empty page.
                    val shown = items.filter { filter == NotificationFilter.All || (filter == NotificationFilter.Mentions && it.kind == NotificationKind.Mention) }
                    // The cursor is a plain offset. With 30 items and PAGE 12, the cursors run
                    // absent, 12, 24, and the last page covers 24 to 30. It returns no next cursor
                    // because 30 is not below 30.
                    val from = query["cursor"]?.single()?.toInt() ?: 0
                    val to = minOf(shown.size, from + PAGE)
                    NotificationPage(shown.subList(from, to), to.takeIf { it < shown.size }?.toString())
                }
                "POST /notifications/read" -> {
                    val input = contractJson.decodeFromString(NotificationReadInput.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                    reads += input
                    // An unknown id gives index -1, and the set below then throws.
                    val index = items.indexOfFirst { it.id == input.notificationId }
                    items[index] = items[index].copy(read = true)
                    NoContent
                }
                else -> error("unexpected $call")
            } as Response
        }

        // Only send is reached by these tests.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Every request to show something, including showMessage, is stored as a route in one list, so
     * tests compare routes only.
     */
    private class Opened : Navigator {
        val routes = mutableListOf<Route>()
        override fun show(route: Route, presentation: RoutePresentation) { routes += route }
        override fun showMessage(messageId: String, roomId: String) { routes += ConversationRoute(roomId, messageId) }
        override fun back() = Unit
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        override val primaryRoute: Route? get() = routes.lastOrNull()
    }

    /**
     * It is an inner class because it reuses the test's logger, scope and account defaults. Every
     * instance gets its own navigator, toasts and intent ledger.
     */
    private inner class Services(server: Server) : NotificationsServices {
        override val api = NotificationsApi(server)
        override val logger = log
        override val navigator = Opened()
        override val localizer = Localizer(CatalogLocale.En)
        override val intents = IntentLedger(defaults)
        /**
         * The hub's sleeper waits with a real coroutine delay.
         */
        override val hints = HubWatchParts(SyncHub(), Sleeper { delay(it) }, log, scope)
        override val toasts = ToastCenter()
    }

    private fun server(count: Int) = Server().apply {
        // Even indexes are mentions and odd ones are task-done. The day digit is 1 + it / 20 and
        // the minutes are it % 60, so it = 25 gives day 2 at minute 25. The day is a single digit,
        // so counts up to 179 make valid timestamps.
        repeat(count) { add("n$it", if (it % 2 == 0) NotificationKind.Mention else NotificationKind.TaskDone, "2030-01-0${1 + it / 20}T10:${"%02d".format(it % 60)}:00Z") }
    }

    @Test
    fun `the feed reads a filter page by page, keeps a fresh head over the old tail, and starts over on another filter`() = runBlocking {
        val server = server(30)
        val feed = NotificationFeed(Services(server))
        feed.start()
        var state = feed.state.value
        assertEquals(NotificationFeed.Phase.Ready, state.phase)
        // The first page of 30 items holds PAGE items.
        assertEquals(PAGE, state.items.size)
        assertEquals(listOf("telegram-accounts"), server.queries.last()["opens"])

        // Two more pages add 12 and then 6 items.
        feed.more()
        feed.more()
        state = feed.state.value
        assertEquals(30, state.items.size)
        assertNull(state.nextCursor, "the last page leaves no cursor")

        // The new newest item lands at the server's head, before n29.
        server.add("fresh", NotificationKind.Mention, "2030-01-03T09:00:00Z")
        // A refresh fetches the first page again. The fresh item is put in front, and the already
        // loaded items stay after it, so the list has 31 items, not 12.
        feed.refresh()
        state = feed.state.value
        assertEquals("fresh", state.items.first().id)
        assertEquals(31, state.items.size, "the old tail stays behind the new head")

        // Switching filter fetches again with mentions. The server returns only even-indexed items
        // and the fresh one, which are all mentions.
        feed.choose(NotificationFilter.Mentions)
        assertEquals("mentions", server.queries.last()["filter"]?.single())
        assertTrue(feed.state.value.items.all { it.kind == NotificationKind.Mention })
        feed.close()
    }

    @Test
    fun `a failed first read fails the feed, a failed refresh of a shown feed only adds a failure`() = runBlocking {
        val server = server(3)
        val feed = NotificationFeed(Services(server))
        // The first load fails while nothing is shown yet, so the phase itself becomes Failed.
        server.failing = ApiError.Failure(ApiFailure("boom", emptyMap(), FailureRetry.Safe, 500))
        feed.start()
        assertIs<NotificationFeed.Phase.Failed>(feed.state.value.phase)

        server.failing = null
        // A later successful refresh moves the feed from Failed back to Ready.
        feed.refresh()
        assertEquals(NotificationFeed.Phase.Ready, feed.state.value.phase)
        server.failing = ApiError.Failure(ApiFailure("boom", emptyMap(), FailureRetry.Safe, 500))
        // With items already shown, a failed refresh keeps the phase and all 3 items and only sets
        // failure.
        feed.refresh()
        assertEquals(NotificationFeed.Phase.Ready, feed.state.value.phase)
        assertNotNull(feed.state.value.failure)
        assertEquals(3, feed.state.value.items.size)
    }

    @Test
    fun `opening a notification routes to its room and marks it read, and a refused read makes it unread again`() = runBlocking {
        val server = server(2)
        val services = Services(server)
        val model = NotificationsModel(services)
        model.feed.start()
        val item = model.feed.state.value.items.first()
        // Opening navigates to the item's room and message, and the server receives exactly one
        // read for it.
        model.open(item)
        assertEquals(ConversationRoute("r1", "m-${item.id}"), services.navigator.routes.single())
        assertEquals(item.id, server.reads.single().notificationId)
        assertTrue(model.feed.state.value.items.first().read)
        // markRead returns false when the item is already read.
        assertFalse(model.feed.markRead(item.id), "an item already read changes nothing")

        val other = model.feed.state.value.items.last()
        // Set up so that marking the second item fails with a Never-retry failure.
        server.failing = ApiError.Failure(ApiFailure("boom", emptyMap(), FailureRetry.Never, 500))
        model.open(other)
        // The refused read flips the item back to unread and raises a toast.
        assertFalse(model.feed.state.value.items.last().read)
        assertNotNull(services.toasts.current)

        model.open(other.copy(opens = NotificationOpens(roomId = "")))
        // The refused open still navigated, making 2 routes. A blank room adds none.
        assertEquals(2, services.navigator.routes.size, "a blank room opens nothing")
    }

    @Test
    fun `telegram rooms open the telegram chat of their account, other rooms the conversation`() {
        assertEquals(
            TelegramChatRoute("user-42", 7, "acc", 3),
            NotificationOpening.route(NotificationOpens(accountId = "acc", messageId = "7", roomId = "telegram-user-42", topicId = "3")),
        )
        assertEquals(
            TelegramChatRoute("user-42", null, null, null),
            NotificationOpening.route(NotificationOpens(messageId = "x", roomId = "telegram-user-42", topicId = "0")),
        )
        // This Telegram room id gives no route at all.
        assertNull(NotificationOpening.route(NotificationOpens(roomId = "telegram-bot-1-2")))
        // Rooms without the Telegram prefix open a conversation that carries the thread root.
        assertEquals(ConversationRoute("room", "m", "t"), NotificationOpening.route(NotificationOpens(messageId = "m", roomId = "room", threadRootId = "t")))
    }

    @Test
    fun `items group into days in their order, titled against today`() {
        // A fixed now in UTC with a 24-hour clock makes the Today and Yesterday titles
        // deterministic.
        val environment = object : TimeEnvironment {
            override fun now(): Instant = Instant.parse("2030-01-02T12:00:00Z")
            override val zone = ZoneOffset.UTC
            override val uses24HourClock: Boolean? = true
        }
        val format = TimeFormat(Localizer(CatalogLocale.En), environment)
        val server = Server().apply {
            add("old", NotificationKind.Mention, "2029-12-30T10:00:00Z")
            add("y", NotificationKind.Mention, "2030-01-01T10:00:00Z")
            add("t1", NotificationKind.Mention, "2030-01-02T09:00:00Z")
            add("t2", NotificationKind.Mention, "2030-01-02T11:00:00Z")
        }
        // The items arrive newest first and the groups keep that order, so t2 comes before t1 and
        // today's group comes first.
        val days = NotificationDays.group(server.items, format)
        assertEquals(listOf(listOf("t2", "t1"), listOf("y"), listOf("old")), days.map { day -> day.items.map { it.id } })
        assertEquals(listOf("Today", "Yesterday"), days.take(2).map { it.title })
    }

    private companion object {
        /**
         * This is the server's page size, which the first-page assertion compares against.
         */
        const val PAGE = 12
    }
}
