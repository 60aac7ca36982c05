/*
 * Checks the skills feature against an in-memory daemon for the main room: loading the catalogue
 * once, tab counts and search, toggling, installing, removing, approving and rejecting proposals,
 * the skill editor, asking about a skill in chat, and the skill settings card. Server answers the
 * main-room snapshot, catalogue, detail, context and command endpoints, and runs each posted
 * command against revisioned state, so a stale write fails as the daemon would fail it. Services
 * binds the store to that server, the shared account defaults, a sleeper that never waits and a
 * navigator that records routes. Defaults are begun for one account when the test instance is
 * built and ended after each test.
 */
package life.lifeos.feature.skills

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptor
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandDescriptorObservation
import life.lifeos.core.contracts.NativeChatCommandDescriptorQuota
import life.lifeos.core.contracts.NativeChatCommandEffect
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.contracts.NativeChatCommandResultSkillsInstall
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalApprove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalReject
import life.lifeos.core.contracts.NativeChatCommandResultSkillsRemove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsToggle
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeChatContextActions
import life.lifeos.core.contracts.NativeChatContextAvailability
import life.lifeos.core.contracts.NativeChatContextHistory
import life.lifeos.core.contracts.NativeSkillApplicability
import life.lifeos.core.contracts.NativeSkillByteActions
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillCatalogScope
import life.lifeos.core.contracts.NativeSkillCatalogToggle
import life.lifeos.core.contracts.NativeSkillDetail
import life.lifeos.core.contracts.NativeSkillDetailContent
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.contracts.NativeSkillItemOrigin
import life.lifeos.core.contracts.NativeSkillItemUnavailableReason
import life.lifeos.core.contracts.NativeSkillProposal
import life.lifeos.core.contracts.NativeSkillProposalAction
import life.lifeos.core.contracts.NativeSkillProposalOrigin
import life.lifeos.core.contracts.NativeSkillProvenance
import life.lifeos.core.contracts.NativeSkillProvenanceHub
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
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
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.feature.skills.artifact.SkillSettingSurface
import life.lifeos.feature.skills.rules.SkillCatalogView
import life.lifeos.feature.skills.rules.SkillTab

class SkillsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Defaults are scoped to account-1 from construction, and the drafts and intent ledger built
     * in Services are created over them.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    private val localizer = Localizer(CatalogLocale.En)

    @AfterTest
    fun end() = defaults.end()

    /** The main room's skills daemon: the catalogue, its proposals and the command rail that changes them. */
    private class Server : ApiClient {
        val skills = mutableListOf<NativeSkillItem>()
        // Skill text by id, read by the detail endpoint and overwritten by skills.edit.
        val contents = mutableMapOf<String, String>()
        val proposals = mutableListOf<NativeSkillProposal>()
        // Receipts are kept by client request id so the command status lookup can find a posted
        // command.
        val receipts = mutableMapOf<String, NativeChatCommandReceipt>()
        val calls = mutableListOf<String>()
        // The command ids the context advertises; a test removes one to take that command away
        // from the client.
        var commands = listOf("skills.toggle", "skills.install", "skills.remove", "skills.edit", "skills.proposal.approve", "skills.proposal.reject")
        // Every accepted command bumps this; the catalogue reports it as m and catalog followed by
        // the number, and writes must send the matching m value.
        var revision = 1

        // Creates a skill, appends it to the catalogue and gives it default content of a heading
        // with its name, so Notes starts as "# Notes".
        fun skill(id: String, name: String, enabled: Boolean, provenance: NativeSkillProvenance = NativeSkillProvenance.Agent, category: String? = null) =
            NativeSkillItem(
                applicability = NativeSkillApplicability(0.0, 0.0, "", false), available = true, category = category,
                description = "About $name", enabled = enabled, id = id, name = name, origin = NativeSkillItemOrigin.User,
                provenance = provenance, unavailableReason = NativeSkillItemUnavailableReason.U, version = "1",
            ).also { skills += it; contents[id] = "# $name" }

        fun propose(id: String, name: String, action: NativeSkillProposalAction = NativeSkillProposalAction.Create) {
            proposals += NativeSkillProposal(action = action, createdAt = "2030-01-01T10:00:00Z", files = emptyList(), gist = "New $name", id = id, name = name, origin = NativeSkillProposalOrigin.Foreground)
        }

        // The lists are copied, so a catalogue already handed out does not change under later
        // commands.
        fun catalog() = NativeSkillCatalog(
            byteActions = NativeSkillByteActions(install = true), items = skills.toList(), mutationRevision = "m$revision",
            pending = proposals.toList(), revision = "catalog$revision", roomId = "main", scope = NativeSkillCatalogScope.Owner,
            toggle = NativeSkillCatalogToggle(available = true, commandId = "skills.toggle"),
        )

        // Every advertised command is ready, needs no session and declares no arguments.
        private fun command(id: String) = NativeChatCommandDescriptor(
            arguments = emptyMap(), availability = NativeChatCommandDescriptorAvailability.Ready, effect = NativeChatCommandEffect.HistoryMutation,
            id = id, observation = NativeChatCommandDescriptorObservation.CommandResult, quota = NativeChatCommandDescriptorQuota.Absent,
            requiresSession = false, title = id,
        )

        /** Runs one command the way the daemon does, refusing a write made against an older revision. */
        private fun run(command: CreateNativeChatCommand): NativeChatCommandReceipt {
            // Arguments are flattened to their string content, so booleans arrive as text and are
            // parsed back below.
            val args = command.arguments.mapValues { it.value.jsonPrimitive.content }
            // A write counts only if its expectedRevision equals the current m value, m1 right
            // after loading; anything else gets no result.
            val stale = args["expectedRevision"] != "m$revision"
            val result: NativeChatCommandResult? = if (stale) null else {
                // The revision moves before the command runs, so the result carries the new
                // values, catalog2 and m2 after the first write.
                revision++
                val (c, m) = "catalog$revision" to "m$revision"
                when (command.commandId) {
                    "skills.toggle" -> args.getValue("skillId").let { id ->
                        val enabled = args.getValue("enabled").toBoolean()
                        skills.replaceAll { if (it.id == id) it.copy(enabled = enabled) else it }
                        NativeChatCommandResultSkillsToggle(c, enabled, m, id)
                    }
                    "skills.install" -> args.getValue("identifier").let { identifier ->
                        skill("hub-${skills.size}", identifier.substringAfterLast('/'), true, NativeSkillProvenanceHub(identifier))
                        // The new skill was appended last, so its id is read from the end of the
                        // list; its name is the identifier's last path segment, so hub/forecast
                        // becomes forecast.
                        NativeChatCommandResultSkillsInstall(c, identifier, m, skills.last().id)
                    }
                    "skills.remove" -> args.getValue("skillId").let { id -> skills.removeAll { it.id == id }; NativeChatCommandResultSkillsRemove(c, m, id) }
                    "skills.edit" -> args.getValue("skillId").let { id -> contents[id] = args.getValue("content"); NativeChatCommandResultSkillsEdit(c, m, id) }
                    "skills.proposal.approve" -> args.getValue("proposalId").let { id ->
                        val proposal = proposals.first { it.id == id }.also { proposals.remove(it) }
                        // An approved proposal becomes an enabled skill whose id is from- followed
                        // by the proposal id.
                        skill("from-$id", proposal.name, true)
                        NativeChatCommandResultSkillsProposalApprove(c, m, id, "from-$id")
                    }
                    "skills.proposal.reject" -> args.getValue("proposalId").let { id -> proposals.removeAll { it.id == id }; NativeChatCommandResultSkillsProposalReject(c, m, id) }
                    else -> error("unknown command ${command.commandId}")
                }
            }
            // A stale write still gets a receipt, marked Failed with skill_revision_conflict and
            // no result; every receipt is stored under its client request id.
            return NativeChatCommandReceipt(
                catalogRevision = command.catalogRevision, clientRequestId = command.clientRequestId, commandId = command.commandId, id = "run-${receipts.size}",
                status = if (stale) TaskProposalStatus.Failed else TaskProposalStatus.Completed, code = if (stale) "skill_revision_conflict" else null, result = result,
            ).also { receipts[command.clientRequestId] = it }
        }

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            // Only method and path are recorded, so assertions compare plain call strings.
            calls += call
            val body = (endpoint.body as? RequestBody.Json)?.let { String(it.bytes) }
            return when {
                // Opening the main room returns an empty snapshot whose room id, main, is the one
                // the skills paths below use.
                call == "POST /main-room" -> MainRoomSnapshot(
                    executions = emptyList(), members = emptyList(), messages = emptyList(), reactionCursor = "", viewerPersonId = "me",
                    room = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "main", kind = RoomInfoKind.Direct, purpose = RoomInfoPurpose.Main, title = "LifeOS"),
                )
                call == "GET /rooms/main/skills" -> catalog()
                // The detail is built from the id at the end of the path; getValue and first make
                // an unknown id throw.
                call.startsWith("GET /rooms/main/skills/") -> endpoint.path.substringAfterLast('/').let { id ->
                    NativeSkillDetail(NativeSkillDetailContent("a".repeat(64), contents.getValue(id), false), emptyList(), "m$revision", skills.first { it.id == id })
                }
                // The context lists whatever commands currently holds, which is how a test
                // withdraws a command.
                call == "GET /rooms/main/context" -> NativeChatContext(
                    actions = NativeChatContextActions(schedules = false), availability = NativeChatContextAvailability.Ready,
                    bindingVersion = "1", history = NativeChatContextHistory.Available,
                    commands = NativeChatCommandCatalogStateReady(commands.map(::command), "cat-1"),
                )
                // A status lookup by clientRequestId answers with the stored receipt, or null if
                // no command used that id.
                call == "GET /rooms/main/commands" -> receipts[endpoint.query.single { it.name == "clientRequestId" }.value]
                // A posted command is decoded from its JSON body and run at once, so its receipt
                // exists before send returns.
                call == "POST /rooms/main/commands" -> run(contractJson.decodeFromString(CreateNativeChatCommand.serializer(), body!!))
                else -> error("unexpected $call")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Records every route shown, turning message links into conversation routes; primaryRoute is
     * the last one recorded.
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
     * An inner class, so it shares the test's logger, defaults and localizer; each instance builds
     * its own APIs over the given server and a fresh Opened navigator.
     */
    private inner class Services(server: Server) : SkillsServices {
        override val api = SkillsApi(server)
        override val messenger = MessengerApi(server)
        override val logger = log
        override val drafts = ComposerDrafts(this@SkillsRulesTest.defaults)
        override val intents = IntentLedger(this@SkillsRulesTest.defaults)
        override val defaults = this@SkillsRulesTest.defaults
        /**
         * The sleeper returns at once, so any wait in the store costs no time.
         */
        override val sleeper = Sleeper { }
        override val navigator = Opened()
        override val localizer = this@SkillsRulesTest.localizer
        override suspend fun viewerId() = "me"
    }

    /**
     * Fixture: two Daily skills, one of them off, one baked skill without a category, and two
     * pending proposals.
     */
    private fun server() = Server().apply {
        skill("s1", "Weather", enabled = true, category = "Daily")
        skill("s2", "Notes", enabled = false, category = "Daily")
        skill("s3", "Core", enabled = true, provenance = NativeSkillProvenance.Baked)
        propose("p1", "Summaries")
        propose("p2", "Jokes")
    }

    /**
     * Builds a store over fresh services and shows it once before handing it back.
     */
    private suspend fun shown(server: Server) = SkillsCatalogStore(Services(server)).also { it.show() }

    private fun SkillsCatalogStore.names() = state.value.catalog!!.items.map { it.name }

    @Test
    fun `the catalogue is read from the main room once, and tabs and search narrow it`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // A second show must not reload: the calls hold exactly one room open and one catalogue
        // read.
        store.show()
        assertEquals(listOf("POST /main-room", "GET /rooms/main/skills"), server.calls)
        assertEquals(SkillsCatalogStore.Phase.Ready, store.state.value.phase)
        val items = store.state.value.catalog!!.items
        // Three skills, two of them enabled and one disabled, yield these counts.
        assertEquals(listOf(3, 2, 1), SkillCatalogView.tabCounts(items).map { it.count })
        assertEquals(listOf("Notes"), SkillCatalogView.filter(items, SkillTab.Disabled, "").map { it.name })
        // Search is trimmed, ignores case and also matches the description: "About Weather"
        // contains "about wea".
        assertEquals(listOf("Weather"), SkillCatalogView.filter(items, SkillTab.All, "  about WEA").map { it.name })
        // Grouping puts the Daily skills first and the uncategorised baked skill in a null group
        // after them.
        assertEquals(listOf("Daily", null), SkillCatalogView.groups(items).map { it.category })
    }

    @Test
    fun `a toggle shows what the daemon recorded, and a toggle the daemon cannot run leaves a message`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // The toggle is sent against m1, so the daemon accepts it and the store takes m2 from the
        // result.
        store.toggle("s2")
        assertTrue(store.state.value.skill("s2")!!.enabled)
        assertEquals("m2", store.state.value.catalog!!.mutationRevision)
        assertNull(store.state.value.togglingId)
        // With skills.toggle withdrawn, the next toggle leaves s1 unchanged and records a failure.
        server.commands = server.commands - "skills.toggle"
        store.toggle("s1")
        assertTrue(store.state.value.skill("s1")!!.enabled)
        assertNotNull(store.state.value.toggleFailure)
    }

    @Test
    fun `installing by identifier trims it and adds the skill, a blank identifier sends nothing`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // A blank identifier trims to nothing, so no command is posted.
        store.mutations.install("   ")
        assertFalse("POST /rooms/main/commands" in server.calls)
        store.mutations.install("  hub/forecast ")
        assertTrue(store.mutations.state.value.applied)
        assertTrue("forecast" in store.names())
        // The daemon received the trimmed identifier, as its only receipt shows.
        assertEquals("hub/forecast", (server.receipts.values.single().result as NativeChatCommandResultSkillsInstall).identifier)
    }

    @Test
    fun `removing needs a skill the owner may write, and a stale revision is refused`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // s3 is baked, so removing it is refused before any command is posted.
        store.mutations.remove("s3")
        assertTrue(server.receipts.isEmpty())
        store.mutations.remove("s2")
        assertEquals(listOf("Weather", "Core"), store.names())

        // Another device changed the skills since this catalogue was read.
        server.revision++
        store.mutations.remove("s1")
        // The bumped server revision makes the store's m value stale, so the daemon's refusal
        // lands as the mutation failure and Weather stays on the server.
        assertIs<ApiError>(store.mutations.state.value.failure)
        assertTrue("Weather" in server.skills.map { it.name })
    }

    @Test
    fun `approving a proposal adds its skill and rejecting one drops it`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // The two pending proposals, Summaries then Jokes, in the server's order.
        val (first, second) = store.state.value.catalog!!.pending
        // Approving runs skills.proposal.approve, and the catalogue the store shows afterwards
        // holds the new skill.
        store.mutations.approveProposalInFooterPrimary(first)
        assertTrue("Summaries" in store.names())
        store.mutations.rejectProposalInFooter(second)
        // Rejecting empties the pending list on both the store and the server.
        assertTrue(store.state.value.catalog!!.pending.isEmpty())
        assertTrue(server.proposals.isEmpty())
    }

    @Test
    fun `the editor loads a skill's text, refuses blank text and saves the edit`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // s2 has agent provenance, so its editor is writable and loads the stored text.
        val editor = store.editor("s2")
        editor.show()
        assertEquals("# Notes", editor.state.value.content)
        editor.change("   ")
        assertFalse(editor.state.value.canSave)
        editor.change("# Notes\nKeep them short.")
        // Saving runs skills.edit, which overwrites the server's stored text for s2.
        editor.save()
        assertTrue(editor.state.value.saved)
        assertEquals("# Notes\nKeep them short.", server.contents["s2"])
        // A baked skill can only be viewed.
        val core = store.editor("s3")
        core.show()
        assertTrue(core.state.value.viewOnly)
    }

    @Test
    fun `asking about a skill puts the question in the main chat's draft and opens it`() = runBlocking<Unit> {
        val server = server()
        val services = Services(server)
        val store = SkillsCatalogStore(services).also { it.show() }
        // The question goes into the draft for room main, and the navigator then opens that
        // conversation.
        SkillQuestion(services).ask(store.state.value.skill("s1")!!)
        assertTrue("Weather" in services.drafts.text("main"))
        assertEquals(listOf<Route>(ConversationRoute("main")), services.navigator.routes)
    }

    @Test
    fun `the skill card reads the switch and the source and sets the switch, refusing a card without a skill`() = runBlocking<Unit> {
        val server = server()
        val store = shown(server)
        // The surface works through the store, so its writes become toggle commands on the server.
        val surface = SkillSettingSurface(store)
        // The card names its skill with a skillId value.
        val card = SettingCard("main", mapOf("skillId" to JsonPrimitive("s2")), localizer)
        assertEquals(JsonPrimitive(false), surface.read(card)["enabled"])
        // Switching enabled on sends one toggle.
        surface.write(card, mapOf("enabled" to JsonPrimitive(true)))
        assertTrue(server.skills.first { it.id == "s2" }.enabled)
        // Writing the state the skill already has sends no second toggle.
        surface.write(card, mapOf("enabled" to JsonPrimitive(true)))
        assertEquals(1, server.receipts.size)
        // runCatching captures the thrown error so its code can be checked.
        val missing = runCatching { surface.read(SettingCard("main", emptyMap(), localizer)) }.exceptionOrNull()
        assertEquals("input_invalid", (missing as ApiError).code)
    }
}
