// Local stand-in for the program's server (which can't be had here): an in-memory HTTP API under
// `/api`, as the client's own callers send it, and the realtime websocket at
// `/connection/websocket`, served by OkHttp's MockWebServer with a dispatcher of its own. Start:
// `main` below, on a loopback port (argument, or -Dlifeos.stub.port, default 8089).
package life.lifeos.stubs.server

import java.io.Closeable
import java.net.InetAddress
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.Capabilities
import life.lifeos.core.contracts.CompletePassword
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.OAuthExchange
import life.lifeos.core.contracts.RequestEnrollmentCode
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.UpdateAccountPreferences
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.contracts.VerifyPasswordCode
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.CreateRoomInput
import life.lifeos.core.contracts.EmailLookup
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.PasswordLogin
import life.lifeos.core.contracts.PresenceBeat
import life.lifeos.core.contracts.PresenceQuery
import life.lifeos.core.contracts.RealtimeDeliveryHealth
import life.lifeos.core.contracts.RealtimeDeliveryHealthStatus
import life.lifeos.core.contracts.RequestOtp
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.VerifyOtp
import life.lifeos.core.contracts.contractJson
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

/** A refused call: the status, and the failure code and details the client reads from the envelope. */
class Refusal(val status: Int, val code: String, val details: Map<String, JsonElement> = emptyMap()) : Exception(code)

class StubServer(mail: (String) -> Unit = { println("[mail]\n$it") }) : Closeable {
    private val web = MockWebServer()
    internal val accounts = Accounts(mail)
    internal val settings = Settings(mail)
    internal val realtime = Realtime()
    internal val agent = Agent(lock = this)
    internal val messenger = Messenger(accounts, realtime, agent)
    internal val uploads = Uploads(messenger)
    internal val commands = Commands(messenger)
    internal val reports = Reports(messenger, accounts)
    internal val queues = MessageQueues(messenger, agent)
    internal val artifacts = Artifacts(messenger, uploads).also { messenger.heard = uploads::bytesOf; messenger.agentFiles = it::make; it.asksSecret = settings::askSecret }
    internal val mailState = Mail(accounts, realtime).also {
        artifacts.makers += it::make
        it.chatFile = { viewer, room, id -> artifacts.file(viewer, room, id).second }
    }
    internal val tasks = Tasks(messenger)
    internal val notifications = Notifications(messenger)
    internal val scenarios = Scenarios(messenger, accounts, lock = this)
    internal val cards = SettingCards(messenger, artifacts, agent, scenarios).also { artifacts.makers += it::make }
    internal val studio = Studio(messenger, realtime, lock = this)
    internal val roomState = Rooms(messenger, accounts, realtime).also { settings.kept["chat-agent"] = it::instruction to it::writeInstruction }
    internal val agentDrafts = AgentDrafts(messenger, roomState)
    internal val skills = Skills(messenger, roomState, realtime).also { artifacts.makers += it::make }
    internal val connectors = Connectors().also { artifacts.makers += it::make }
    internal val peopleState = People(messenger, accounts, settings, realtime).also { settings.kept["group"] = it::groupValues to it::writeGroup }
    internal val callState = Calls(messenger, realtime)
    internal val organizations = Organizations(accounts, mail, messenger).also { settings.kept["plan"] = it::planValues to it::writePlan }
    internal val telegram = Telegram(realtime, mail)
    internal val telegramChat = TelegramChat(
        this, realtime, messenger, { viewer, account -> telegram.status(viewer, account).accountId?.let { "user-$it" } }, telegram::reached,
    ) { viewer, account, peer -> telegram.dialogOf(viewer, account, peer) }
    internal val telegramCalls = TelegramCalls(realtime, telegram) { origin }

    /** The routes of further endpoints, each group in a file of its own: the first that answers serves the call. */
    private val sections: List<Call.() -> MockResponse?> = listOf(
        { skillRoutes(skills) },
        { connectorRoutes(connectors) },
        { studioRoutes(studio) },
        { artifactRoutes(artifacts) },
        { conversationRoutes(uploads, commands, reports) },
        { organizationRoutes(organizations) },
        { settingsRoutes(settings) },
        { mailRoutes(mailState) },
        { taskRoutes(tasks, cards) },
        { notificationRoutes(notifications) },
        { scenarioRoutes(scenarios) },
        { telegramCallRoutes(telegramCalls) },
        { telegramRoutes(telegram, telegramChat) },
        { telegramChatRoutes(telegramChat) },
        { peopleRoutes(peopleState) },
        { roomRoutes(roomState) },
        { callRoutes(callState) },
    )

    /**
     * The oldest build and version served on each platform, as the operator sets them at start
     * (`-Dlifeos.stub.minSupportedBuild=linux=3,windows=3`, `-Dlifeos.stub.minSupportedVersion=linux=1.7.0`);
     * none by default.
     */
    private val minSupportedBuild = thresholds("lifeos.stub.minSupportedBuild").mapValues { it.value.toInt() }
    private val minSupportedVersion = thresholds("lifeos.stub.minSupportedVersion")

    /** The origin the program is pointed at, `http://127.0.0.1:<port>`. */
    val origin: String get() = "http://127.0.0.1:${web.port}"

    fun start(port: Int) {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), port)
        // MockWebServer keeps every request for a test to take; a server that runs for hours takes
        // them itself so they don't pile up.
        Thread { while (true) web.takeRequest() }.apply { isDaemon = true }.start()
    }

    override fun close() {
        agent.close()
        studio.close()
        realtime.close()
        web.close()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath
        if (path == "/connection/websocket") {
            return MockResponse.Builder().webSocketUpgrade(realtime.listener())
                .setHeader("Sec-WebSocket-Protocol", "centrifuge-protobuf").build()
        }
        if (path == "/livekit") return MockResponse.Builder().webSocketUpgrade(callState.rooms.listener()).build()
        val response = try {
            if (!path.startsWith("/api/")) throw Refusal(404, "not_found")
            // A client older than its platform's minimum build is served only the config that says so.
            if (path != "/api/client-config" && tooOld(request.headers["X-LifeOS-Client"])) throw Refusal(426, "client_upgrade_required")
            synchronized(this) { route(Call(request, path.removePrefix("/api/").trim('/').split('/'))) }
        } catch (refusal: Refusal) {
            failure(refusal.status, refusal.code, refusal.details)
        } catch (malformed: IllegalArgumentException) {
            failure(400, "bad_request")
        }
        println("[api] ${request.headers["X-LifeOS-Client"] ?: "-"} ${request.method} $path -> ${response.code}")
        return response
    }

    /** Whether a client that names itself `platform/version+build` is older than its platform's minimum build. */
    private fun tooOld(client: String?): Boolean {
        val build = client?.substringAfterLast('+')?.toIntOrNull() ?: return false
        return build < (minSupportedBuild[client.substringBefore('/')] ?: return false)
    }

    private fun route(call: Call): MockResponse = with(call) {
        when {
            at("GET", "auth", "methods") -> json(accounts.methods())
            at("POST", "auth", "email") -> json(accounts.lookup(body<EmailLookup>().identifier))
            at("POST", "auth", "request-otp") -> accounts.requestCode(body<RequestOtp>().identifier).let { empty() }
            at("POST", "auth", "verify-otp") -> signedIn(accounts.verifyCode(body<VerifyOtp>()))
            at("POST", "auth", "password", "login") -> signedIn(accounts.passwordLogin(body<PasswordLogin>()))
            at("POST", "auth", "refresh") -> signedIn(accounts.refresh(cookie(REFRESH_COOKIE)))
            at("POST", "auth", "logout") -> accounts.logout(cookie(REFRESH_COOKIE)).let { empty() }
            at("POST", "auth", "password", "request") -> accounts.requestPasswordCode(body<RequestEnrollmentCode>()).let { empty() }
            at("POST", "auth", "password", "verify") -> json(accounts.verifyPasswordCode(body<VerifyPasswordCode>()))
            at("POST", "auth", "password", "complete") -> json(accounts.completePassword(body<CompletePassword>()))
            at("GET", "auth", "*", "start") -> MockResponse.Builder().code(302).setHeader(
                "Location", accounts.providerStart(segments[1], query("codeChallenge"), query("email"), URL_SCHEME),
            ).build()
            at("POST", "auth", "*", "exchange") -> signedIn(accounts.providerExchange(segments[1], body<OAuthExchange>()))
            // What this server serves of the optional features.
            at("GET", "capabilities") -> viewer().let { json(Capabilities(features = listOf(ServerFeature.AccountPreferences.raw, ServerFeature.UploadSessions.raw, ServerFeature.TelegramImports.raw,
                ServerFeature.TelegramForumTopics.raw, ServerFeature.TelegramForumTopicsManage.raw, ServerFeature.VoiceMode.raw, ServerFeature.AgentIntegrations.raw,
                ServerFeature.AgentIntegrationGroups.raw))) }
            at("GET", "account", "identity") -> json(settings.identity(viewer()))
            at("GET", "profile") -> json(settings.profile(viewer()))
            at("GET", "account", "settings") -> json(settings.settings(viewer()))
            at("PUT", "account", "settings") -> json(settings.updateSettings(viewer(), body<UpdateAccountSettings>()))
            at("GET", "account", "preferences") -> json(settings.preferences(viewer()))
            at("PATCH", "account", "preferences") -> json(settings.updatePreferences(viewer(), body<UpdateAccountPreferences>()))
            at("GET", "account", "ai-consent") -> json(settings.consent(viewer()))
            at("PUT", "account", "ai-consent") -> json(settings.decideConsent(viewer(), body<JsonObject>()))
            at("GET", "runtime", "allocation") -> json(accounts.allocation(viewer()))
            at("POST", "runtime", "allocation", "retry") -> accounts.retryAllocation(viewer()).let { empty() }
            // Nothing here speaks or connects other services; transcription is a stand-in (Voice.kt).
            at("GET", "voice", "capability") -> viewer().let { json(Transcriber.capability) }
            at("POST", "voice", "transcriptions") -> viewer().let { json(Transcriber.transcribe(request.filePart())) }
            at("GET", "room-folders") -> json(messenger.folders(viewer()))
            at("POST", "room-folders") -> json(messenger.createFolder(viewer(), body<CreateRoomFolder>()))
            // The operator's thresholds and no withdrawn renderers; links to outside agents are served (Settings.kt).
            // Site and deck cards are drawn from the server's template where one has it (Artifacts.kt).
            at("GET", "client-config") -> text(
                """{"minSupportedBuild":${JsonObject(minSupportedBuild.mapValues { JsonPrimitive(it.value) })},""" +
                    """"minSupportedVersion":${JsonObject(minSupportedVersion.mapValues { JsonObject(mapOf("version" to JsonPrimitive(it.value))) })},""" +
                    """"flags":{"hermesLinks":true},"disabledRenderers":[],"uiPreferred":[{"type":"email-draft"},{"type":"site"},{"type":"deck"}]}""",
            )
            at("POST", "realtime", "token") -> json(realtime.issue(viewer(), origin.replaceFirst("http", "ws") + "/connection/websocket"))
            at("GET", "realtime", "health") -> viewer().let { json(RealtimeDeliveryHealth(RealtimeDeliveryHealthStatus.Healthy)) }
            at("GET", "rooms") -> json(
                messenger.rooms(viewer(), query("before"), query("unread") == "true", query("muted") == "true", query("replyRequired") == "true",
                    query("archived") == "true"),
            )
            at("POST", "rooms") -> json(messenger.createRoom(viewer(), body<CreateRoomInput>()))
            at("POST", "main-room") -> json(messenger.mainRoom(viewer()))
            at("GET", "rooms", "*") -> json(messenger.room(viewer(), segments[1], query("before")))
            at("GET", "rooms", "*", "changes") -> json(
                messenger.changes(
                    viewer(), segments[1], query("afterSequence")?.toLong() ?: 0, query("limit")?.toInt() ?: 100,
                    query("afterReaction")?.toLong() ?: 0,
                ),
            )
            at("POST", "rooms", "*", "messages") -> json(messenger.send(viewer(), segments[1], body<SendRoomMessage>()))
            at("POST", "rooms", "*", "read") -> json(messenger.markRead(viewer(), segments[1], body<MarkRoomRead>()))
            at("PUT", "rooms", "*", "preferences") -> json(messenger.setPreferences(viewer(), segments[1], body<JsonObject>()))
            at("POST", "executions", "*", "stop") -> json(agent.stop(messenger.run(viewer(), segments[1])))
            at("POST", "executions", "*", "continuation") ->
                json(agent.continueRun(messenger.run(viewer(), segments[1]), body<ContinueExecution>().clientRequestId))
            at("POST", "executions", "*", "input") -> json(agent.answer(messenger.run(viewer(), segments[1]), body<AnswerExecutionInput>()))
            at("POST", "executions", "*", "credential") ->
                json(agent.credential(messenger.run(viewer(), segments[1]), body<AnswerExecutionCredential>()))
            at("POST", "rooms", "*", "tasks", "*", "dismissal") ->
                json(agent.dismiss(messenger.run(viewer(), segments[3]).also { if (it.room.roomId != segments[1]) throw Refusal(404, "execution_not_found") }))
            at("GET", "people") -> json(messenger.people(viewer(), query("q").orEmpty()))
            at("GET", "people", "companions") -> json(messenger.companions(viewer()))
            at("PUT", "presence", "devices", "*") -> messenger.beat(viewer(), body<PresenceBeat>().visible).let { empty() }
            at("POST", "presence", "query") -> viewer().let { json(messenger.presence(body<PresenceQuery>().ids)) }
            else -> sections.firstNotNullOfOrNull { it(call) } ?: throw Refusal(404, "not_found")
        }
    }

    inner class Call(val request: RecordedRequest, val segments: List<String>) {
        /** Whether this is [method] on [pattern], where `*` stands for any one segment. */
        fun at(method: String, vararg pattern: String): Boolean =
            request.method == method && segments.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == segments[it] }

        val server: StubServer get() = this@StubServer

        fun query(name: String): String? = request.url.queryParameter(name)

        fun viewer(): Account = accounts.viewer(request.headers["Authorization"]?.removePrefix("Bearer "))

        fun cookie(name: String): String? = request.headers["Cookie"]?.split(';')
            ?.map { it.trim() }?.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

        inline fun <reified T> body(): T = decode(kotlinx.serialization.serializer<T>())

        fun <T> decode(deserializer: DeserializationStrategy<T>): T = contractJson.decodeFromString(deserializer, request.body?.utf8().orEmpty())
    }

    private fun signedIn(issued: Issued): MockResponse = response(200, contractJson.encodeToString(
        life.lifeos.core.contracts.AuthSession.serializer(), issued.session,
    )).setHeader("Set-Cookie", "$REFRESH_COOKIE=${issued.refreshCredential}; Path=/api/auth; Max-Age=2592000; HttpOnly; SameSite=Strict")
        .build()

    internal inline fun <reified T> json(value: T): MockResponse =
        text(contractJson.encodeToString(kotlinx.serialization.serializer<T>(), value))

    internal fun text(body: String) = response(200, body).build()

    internal fun empty() = response(204, null).build()

    private fun failure(status: Int, code: String, details: Map<String, JsonElement> = emptyMap()): MockResponse = response(
        status,
        contractJson.encodeToString(
            ApiFailure.serializer(),
            ApiFailure(code = code, details = details, retry = FailureRetry.Never, status = status.toLong()),
        ),
    ).build()

    private fun response(status: Int, body: String?): MockResponse.Builder = MockResponse.Builder().code(status)
        .setHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)))
        .apply { if (body != null) setHeader("Content-Type", "application/json").body(body) }

    private companion object {
        const val REFRESH_COOKIE = "lifeos_refresh"

        /** The scheme the program registers for links back into it. */
        const val URL_SCHEME = "lifeos-prod"

        /** The `platform=value` pairs, comma-separated, of the start setting [name]. */
        fun thresholds(name: String): Map<String, String> = System.getProperty(name).orEmpty().split(',').filter { '=' in it }
            .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
    }
}

/** Starts the server on a loopback port and keeps it up until Ctrl-C. */
fun main(arguments: Array<String>) {
    val port = arguments.firstOrNull()?.toInt() ?: System.getProperty("lifeos.stub.port")?.toInt() ?: 8089
    val server = StubServer()
    server.start(port)
    val stopped = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { server.close(); stopped.countDown() })
    println("Local server stand-in listening on ${server.origin} (API under ${server.origin}/api); Ctrl-C stops it")
    stopped.await()
}
