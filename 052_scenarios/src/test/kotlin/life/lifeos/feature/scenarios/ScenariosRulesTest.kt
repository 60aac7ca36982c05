/*
 * Exercises the scenarios feature end to end against an in-memory server whose schedule lists
 * change with each call and are read back by the next. `Server` routes each request by path prefix
 * and HTTP method, and `Services` wires the program's real core services over it. Every test
 * builds its own `Server`, so mutations never leak between tests. Each test drives a model,
 * surface or rule function, then checks both the model's state and the server's lists.
 */
package life.lifeos.feature.scenarios

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.DeleteScheduleResponse
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.ListSchedulesResponse
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RunScheduleRequest
import life.lifeos.core.contracts.ScheduleCadenceCron
import life.lifeos.core.contracts.ScheduleCadenceInterval
import life.lifeos.core.contracts.ScheduleCadenceOnce
import life.lifeos.core.contracts.ScheduleDelivery
import life.lifeos.core.contracts.ScheduleMutationResponse
import life.lifeos.core.contracts.ScheduleRunPage
import life.lifeos.core.contracts.ScheduleRunReceipt
import life.lifeos.core.contracts.ScheduleRunStatus
import life.lifeos.core.contracts.ScheduleRunView
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.contracts.UpdateScheduleRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.format.TimeContext
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.ScenarioRoute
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
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.feature.scenarios.artifact.ScenarioSettingSurface
import life.lifeos.feature.scenarios.rules.ClockTime
import life.lifeos.feature.scenarios.rules.DailySchedule
import life.lifeos.feature.scenarios.rules.RefusalSubject
import life.lifeos.feature.scenarios.rules.RepeatPreset
import life.lifeos.feature.scenarios.rules.ScenarioChip
import life.lifeos.feature.scenarios.rules.ScenarioMoment
import life.lifeos.feature.scenarios.rules.ScenarioRefusal
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.ScheduleCalendar
import life.lifeos.feature.scenarios.rules.ScheduleWording
import life.lifeos.feature.scenarios.rules.refusalLine
import life.lifeos.feature.scenarios.rules.route
import life.lifeos.feature.scenarios.scenario.ScenarioModel

class ScenariosRulesTest {
    /**
     * The fixed clock reads 08:00 UTC on 2030-01-07, a Monday, which the calendar test also uses
     * as the start of its week; every time-based expectation below depends on this instant and the
     * UTC zone.
     */
    private val log = Logger("test", MemoryLogSink())
    /**
     * begin is called for one account when the test class is built, before any Services instance
     * creates an IntentLedger over these defaults.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    private val localizer = Localizer(CatalogLocale.En)
    private val clock = object : TimeEnvironment {
        override fun now(): Instant = Instant.parse("2030-01-07T08:00:00Z")
        override val zone: ZoneId = ZoneOffset.UTC
        override val uses24HourClock: Boolean? = true
    }

    /**
     * Builds a cron-cadence schedule whose raw schedule string mirrors the cron and whose state
     * follows enabled ("scheduled" or "paused"); the default "0 9 * * *" means daily at 09:00,
     * which later tests rewrite into presets.
     */
    private fun schedule(jobId: String, name: String, cron: String = "0 9 * * *", enabled: Boolean = true) = ScheduleView(
        cadence = ScheduleCadenceCron(cron), enabled = enabled, jobId = jobId, name = name, prompt = "Summarise $name",
        schedule = cron, state = if (enabled) "scheduled" else "paused", deliver = ScheduleDelivery.Origin.raw,
    )

    /** The program's server as far as scenarios reach it: what one call changes, the next reads. */
    private inner class Server : ApiClient {
        // Keys are path prefixes for the main room, personal room p1 (a paused Friday 18:00 job)
        // and group g1's agent a2; the map's insertion order is the order in which prefix matching
        // tries them.
        val schedules = mutableMapOf(
            "/rooms/main/schedules" to mutableListOf(schedule("j1", "Morning news")),
            "/rooms/p1/schedules" to mutableListOf(schedule("j2", "Weekly review", "0 18 * * 5", enabled = false)),
            "/rooms/g1/agents/a2/schedules" to mutableListOf(schedule("j3", "Team digest")),
        )
        // Decoded run requests in arrival order; receipt ids and the run history are both derived
        // from this list's size and indexes.
        val runs = mutableListOf<RunScheduleRequest>()
        // When false, g1's agent listing reports canRemove false and every non-GET call on a
        // group-agent schedule is refused as owner-only.
        var groupOwner = true

        private fun room(id: String, purpose: RoomInfoPurpose, title: String) = RoomEntry(
            avatar = RoomAvatarPresentation.Lifeos, id = id, kind = RoomInfoKind.Group, lastActivityAt = "2030-01-01T00:00:00Z",
            purpose = purpose, title = title, hasAgent = true,
        )

        // Returns Nothing, so it can serve as the value of any when branch; the failure is a 403
        // marked never to retry.
        private fun refuse(code: String): Nothing = throw ApiError.Failure(ApiFailure(code, emptyMap(), FailureRetry.Never, 403))

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val method = endpoint.method.rawValue
            val path = endpoint.path
            // Picks the first list whose key prefixes the path. The fixed paths below are checked
            // before this result is used, so "/rooms/g1/agents" matching no list does not matter.
            val list = schedules.entries.firstOrNull { path.startsWith(it.key) }
            // The remainder after the list key, split on "/": "/rooms/main/schedules/j1/pause"
            // gives ["j1", "pause"], while the bare list path gives [""] because splitting an
            // empty string yields one empty element.
            val rest = list?.let { path.removePrefix(it.key).trim('/').split('/') }.orEmpty()
            val job = list?.value?.firstOrNull { it.jobId == rest.first() }
            // Swaps the new view into the job's own slot. Every branch that calls it comes after
            // the list == null and job == null checks, so the non-null assertion holds there.
            fun replace(next: ScheduleView) = ScheduleMutationResponse(next).also { list!!.value[list.value.indexOf(job)] = next }
            // Branch order is significant: a list-level GET is answered before the job lookup can
            // fail, and the owner check runs before any mutation, so a refused write leaves the
            // stored job unchanged.
            return when {
                path == "/agents" -> AgentList(listOf(AgentSummary(createdAt = "2030-01-01T00:00:00Z", id = "a1", name = "Researcher", revision = "1", roomId = "p1", status = AgentStatus.Ready)))
                path == "/rooms" -> RoomList(rooms = listOf(room("main", RoomInfoPurpose.Main, "LifeOS"), room("g1", RoomInfoPurpose.Group, "Team"), room("g2", RoomInfoPurpose.Group, "Club")))
                path == "/rooms/g1/agents" -> RoomAgentList(agents = listOf(RoomAgentSummary(createdAt = "2030-01-01T00:00:00Z", id = "a2", name = "Helper", revision = "1", roomId = "g1", status = AgentStatus.Ready)), canAdd = false, canRemove = groupOwner)
                // g2 is always forbidden, so the board has exactly one room it must report as
                // refused, by its title.
                path == "/rooms/g2/agents" -> refuse("room_forbidden")
                list == null -> error("unexpected $method $path")
                method == "GET" && rest == listOf("") -> ListSchedulesResponse(list.value)
                job == null -> refuse("schedule_not_found")
                // Only schedules under an agent path are owner-gated, and reads stay allowed even
                // for a non-owner.
                list.key.contains("/agents/") && !groupOwner && method != "GET" -> refuse("room_owner_required")
                method == "POST" && rest.getOrNull(1) == "pause" -> replace(job.copy(enabled = false, state = "paused"))
                method == "POST" && rest.getOrNull(1) == "resume" -> replace(job.copy(enabled = true, state = "scheduled"))
                method == "PATCH" -> {
                    // The JSON body is decoded as the real update contract. A null field keeps the
                    // job's current value, so a prompt-only save leaves cadence and delivery
                    // alone.
                    val change = contractJson.decodeFromString(UpdateScheduleRequest.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                    replace(job.copy(prompt = change.prompt ?: job.prompt, cadence = change.cadence ?: job.cadence, deliver = change.deliver?.raw ?: job.deliver))
                }
                method == "POST" && rest.getOrNull(1) == "runs" -> {
                    runs += contractJson.decodeFromString(RunScheduleRequest.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                    // The first run yields receipt "run1", matching the runId the history branch
                    // gives its first entry.
                    ScheduleRunReceipt(runs.last().clientRequestId, id = "run${runs.size}", jobId = job.jobId, status = ScheduleRunStatus.Queued)
                }
                // The history is rebuilt from every recorded run, across all jobs, each posted at
                // the same fixed time.
                method == "GET" && rest.getOrNull(1) == "runs" -> ScheduleRunPage(runs = runs.mapIndexed { i, _ -> ScheduleRunView("m$i", postedAt = "2030-01-07T09:00:00Z", roomId = "main", runId = "run${i + 1}", summary = "Done") })
                // After removal, later requests for this job fall to the job == null branch and
                // are refused with schedule_not_found.
                method == "DELETE" -> DeleteScheduleResponse().also { list.value.remove(job) }
                else -> error("unexpected $method $path")
            } as Response
        }

        // Throws if any code path reaches it; the scenario flows only go through send.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Records every route shown and counts back presses; primaryRoute is the most recently shown
     * route.
     */
    private class Opened : Navigator {
        val routes = mutableListOf<Route>()
        var backs = 0
        override fun show(route: Route, presentation: RoutePresentation) { routes += route }
        override fun showMessage(messageId: String, roomId: String) = Unit
        override fun back() { backs++ }
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        override val primaryRoute: Route? get() = routes.lastOrNull()
    }

    /** The scenarios' ports, made of the program's own core services over [server]. */
    private inner class Services(server: Server) : ScenariosServices {
        override val api = ScenariosApi(server)
        override val messenger = MessengerApi(server)
        override val logger = log
        override val navigator = Opened()
        override val localizer = this@ScenariosRulesTest.localizer
        override val intents = IntentLedger(defaults)
        /**
         * The time context agrees with the fixed clock: UTC zone, 24-hour clock and the same
         * Monday as the current date.
         */
        override val time = ScenarioTime(clock, MutableStateFlow(TimeContext(ZoneOffset.UTC, true, LocalDate.of(2030, 1, 7))))
        /**
         * Consent is always granted and ensure always succeeds, so no flow here waits on a consent
         * prompt.
         */
        override val aiConsent = object : AiConsentGate {
            override val granted = true
            override suspend fun ensure() = true
        }
    }

    @Test
    fun `the board lists main, personal and group scenarios, names a refused room, and narrows by chip and search`() = runBlocking {
        val services = Services(Server())
        val model = ScenariosModel(services)
        model.reload()
        val board = model.state.value.board
        assertEquals(ScenariosModel.Phase.Ready, model.state.value.phase)
        // Entries come main first, then personal, then group, following the order in which the
        // server lists them.
        assertEquals(listOf("Morning news", "Weekly review", "Team digest"), board.entries.map { it.schedule.name })
        assertIs<ScenarioSource.Group>(board.entries.last().source)
        // The refusal for g2 is named after its room title, "Club", taken from the room list.
        assertEquals(RefusalSubject.Named("Club"), board.refusals.single().subject)

        model.choose(ScenarioChip.Paused)
        assertEquals(listOf("Weekly review"), model.state.value.visible.map { it.schedule.name })
        model.choose(ScenarioChip.All)
        // Padding and case are ignored here: "  TEAM " still matches "Team digest".
        model.search("  TEAM ")
        assertEquals(listOf("Team digest"), model.state.value.visible.map { it.schedule.name })
        model.search("nothing like it")
        assertTrue(model.state.value.visible.isEmpty())

        model.open(board.entries.last())
        // The group route carries the agent's id and name plus the room title. canManage is true
        // because the agent listing returned canRemove = groupOwner = true.
        assertEquals(ScenarioRoute("g1", "j3", "a2", "Helper", "Team", canManage = true), services.navigator.routes.single())
    }

    @Test
    fun `pausing and resuming switch the scenario on the server, and an owner-only refusal is explained`() = runBlocking {
        val server = Server()
        val model = ScenariosModel(Services(server))
        model.reload()
        val morning = model.state.value.board.entries.first()
        // Pausing posts to the job's pause path, and the board entry reflects the server's
        // returned view.
        model.toggle(morning)
        assertFalse(server.schedules.getValue("/rooms/main/schedules").single().enabled)
        assertFalse(model.state.value.board.entries.first().schedule.enabled)
        model.toggle(model.state.value.board.entries.first())
        assertTrue(model.state.value.board.entries.first().schedule.enabled)
        // busyKey is cleared once the toggle round-trip ends.
        assertNull(model.state.value.busyKey)

        server.groupOwner = false
        // With ownership off, the server refuses with room_owner_required, the model shows the
        // owner-only text, and the entry stays enabled.
        model.toggle(model.state.value.board.entries.last())
        assertEquals(localizer.text(StringKeys.scenariosOwnerOnly), model.state.value.actionFailure)
        assertTrue(model.state.value.board.entries.last().schedule.enabled)
    }

    @Test
    fun `the detail edits prompt, repeat, time and delivery, runs now, shows the history and deletes`() = runBlocking {
        val server = Server()
        val services = Services(server)
        val model = ScenarioModel(ScenarioRoute("main", "j1"), services)
        model.reload()
        assertEquals(ScenarioModel.Phase.Ready, model.state.value.phase)
        val saved = { server.schedules.getValue("/rooms/main/schedules").single() }

        model.edit(ScenarioModel.Edit.Prompt)
        // The saved prompt is trimmed before it is sent, and saving closes the editor.
        model.savePrompt("  Only headlines ")
        assertEquals("Only headlines", saved().prompt)
        assertNull(model.state.value.editing)
        // The preset keeps the existing 09:00 from "0 9 * * *" and replaces only the day field,
        // giving "0 9 * * 1-5".
        model.saveRepeat(RepeatPreset.Weekdays)
        assertEquals(ScheduleCadenceCron("0 9 * * 1-5"), saved().cadence)
        // Changing the time keeps the weekday set: 7:30 gives "30 7 * * 1-5", which
        // DailySchedule.of reads back as the same preset and time.
        model.saveTime(ClockTime(7, 30))
        assertEquals(ScheduleCadenceCron("30 7 * * 1-5"), saved().cadence)
        assertEquals(DailySchedule(RepeatPreset.Weekdays, ClockTime(7, 30)), DailySchedule.of(model.state.value.schedule?.cadence))
        model.saveDelivery(ScheduleDelivery.Local)
        assertEquals("local", saved().deliver)

        // Running now records one request, shows the run-started notice and reloads a history
        // holding run1.
        model.runNow()
        assertEquals(1, server.runs.size)
        assertEquals(localizer.text(StringKeys.nativeScenariosDetailRunStarted), model.state.value.notice)
        assertEquals(listOf("run1"), model.state.value.runs.map { it.runId })

        // Deletion needs the confirm flag first; after removal the flag is reset and the navigator
        // goes back exactly once.
        model.confirmDelete(true)
        model.remove()
        assertTrue(server.schedules.getValue("/rooms/main/schedules").isEmpty())
        assertFalse(model.state.value.confirmingDelete)
        assertEquals(1, services.navigator.backs)
        // Reloading after deletion hits schedule_not_found, which the model reports as the Missing
        // phase.
        model.reload()
        assertEquals(ScenarioModel.Phase.Missing, model.state.value.phase)
    }

    @Test
    fun `the chat card reads the scenario, switches it, deletes it, and refuses a card with no scenario`() = runBlocking {
        val server = Server()
        val surface = ScenarioSettingSurface(Services(server), clock)
        // The card points at job j1 in room main through its "scenarioId" value.
        val card = SettingCard("main", mapOf("scenarioId" to JsonPrimitive("j1")), localizer)
        val values = surface.read(card)
        val lines = surface.lines(card, values)
        assertEquals(listOf("when", "destination", "enabled", "delete"), lines.map { it.key })
        // The third line is the enabled toggle, and it is on because j1 starts enabled.
        assertTrue(assertIs<SettingLineSpec.Toggle>(lines[2]).on)
        assertEquals(ScenarioRoute("main", "j1"), surface.route(card))

        // Writing enabled = false is carried out as a pause on the server.
        surface.write(card, settingValues("enabled" to false))
        assertFalse(server.schedules.getValue("/rooms/main/schedules").single().enabled)
        surface.perform(card, "delete")
        assertTrue(server.schedules.getValue("/rooms/main/schedules").isEmpty())

        // A card without a scenarioId is refused with input_invalid.
        val missing = runCatching { surface.read(SettingCard("main", emptyMap(), localizer)) }.exceptionOrNull()
        assertEquals("input_invalid", assertIs<ApiError.Failure>(missing).failure.code)
        // After the delete, reading the same card surfaces the server's schedule_not_found.
        val gone = runCatching { surface.read(card) }.exceptionOrNull()
        assertEquals("schedule_not_found", assertIs<ApiError.Failure>(gone).failure.code)
    }

    @Test
    fun `the calendar lays a week of runs out by day and time`() {
        val main = ScenarioSource.Main("main")
        fun entry(view: ScheduleView) = life.lifeos.feature.scenarios.rules.ScenarioEntry(main, view)
        val monday = LocalDate.of(2030, 1, 7)
        // The week starts on Monday 2030-01-07 in UTC. "Later" falls on 1 February, outside the
        // week, and "Done" is completed, so neither is expected in the asserted runs.
        val week = ScheduleCalendar.week(
            listOf(
                entry(schedule("w", "Standup", "0 9 * * 1-5")),
                entry(schedule("i", "Pulse", "").copy(cadence = ScheduleCadenceInterval(90))),
                entry(schedule("o", "Later", "").copy(cadence = ScheduleCadenceOnce("2030-02-01T10:00:00Z"))),
                entry(schedule("d", "Done", "0 8 * * *").copy(state = "completed")),
            ),
            monday, ZoneOffset.UTC,
        )
        assertEquals(7, week.size)
        // Monday's runs list the interval job first, with no clock time, then Standup at 09:00.
        assertEquals(listOf(null, LocalTime.of(9, 0)), week.first().runs.map { it.time })
        // Saturday 2030-01-12 holds only Pulse, because the weekday cron "1-5" excludes Saturday.
        assertEquals(listOf("Pulse"), week.first { it.date == LocalDate.of(2030, 1, 12) }.runs.map { it.entry.schedule.name })
    }

    @Test
    fun `wording rules - cadences read back in words, presets write crons, refusals name their agent`() {
        val wording = ScheduleWording(localizer, ScenarioMoment(localizer, clock), clock)
        assertEquals("Every 15 minutes", wording.describe(ScheduleCadenceCron("*/15 * * * *")))
        // Interval minutes are turned into days when they divide evenly: 2880 / 1440 = 2 days, and
        // 1440 alone reads as every day.
        assertEquals("Every 2 days", wording.describe(ScheduleCadenceInterval(2880)))
        assertEquals("Every day", wording.describe(ScheduleCadenceInterval(1440)))
        // A once-a-year cron has no wording, so describe returns null.
        assertNull(wording.describe(ScheduleCadenceCron("0 9 1 1 *")))
        // The weekend preset writes its days as "0,6" after the minute and hour.
        assertEquals("30 7 * * 0,6", RepeatPreset.Weekends.cron(ClockTime(7, 30)))
        // A single weekday matches no repeat preset, so no DailySchedule is read from it.
        assertNull(DailySchedule.of(ScheduleCadenceCron("0 9 * * 1")))
        assertEquals(
            "Helper in Team is unavailable: offline",
            localizer.refusalLine(ScenarioRefusal("g1", RefusalSubject.GroupAgent("Team", "Helper"), "offline")),
        )
        val group = life.lifeos.feature.scenarios.rules.ScenarioEntry(
            ScenarioSource.Group(life.lifeos.feature.scenarios.rules.GroupRoom("g1", "Team", false), life.lifeos.feature.scenarios.rules.ScenarioAgent("a2", "Helper")),
            schedule("j3", "Digest"),
        )
        assertEquals(ScenarioRoute("g1", "j3", "a2", "Helper", "Team", canManage = false), group.route())
        assertFalse(group.canManage)
    }
}
