/*
 * End-to-end check against a stub server started on a free port. It builds the real composition
 * root on a developer host, signs one account in with a mailed code, and has a second account send
 * it a direct message. It then follows the notice path: a tray balloon carrying the text, a tray
 * click that shows the hidden window and opens the room, and a generated shell script run as
 * notify-send whose printed answer picks the read or the open action. Server, mail queue and
 * temporary folders are shared by every step, so the steps must run in this order.
 */
package life.lifeos.desktop

import androidx.compose.ui.window.Notification
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.MemorySecureStore
import life.lifeos.core.session.SessionStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.desktop.host.AppLocations
import life.lifeos.desktop.host.AppNames
import life.lifeos.desktop.host.DesktopOs
import life.lifeos.desktop.notify.NoticeClicks
import life.lifeos.desktop.notify.NoticeHost
import life.lifeos.desktop.notify.NoticeProcesses
import life.lifeos.desktop.notify.NoticeReading
import life.lifeos.desktop.notify.NoticeReads
import life.lifeos.desktop.notify.NotifySendPresenter
import life.lifeos.stubs.server.StubServer

/** The desktop's own jobs from the composition root, against the local server. */
class DesktopJobsTest {
    @Test
    fun aMessageInARoomThatIsNotOpenRaisesANoticeWhoseActionsOpenTheRoomAndMarkItRead() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        // Mail from the server lands in a queue, and code() blocks on it to read each sign-in code
        // in arrival order.
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val root = Files.createTempDirectory("app")
            val sink = MemoryLogSink()
            // The origin property is set only around construction and cleared in finally, so a
            // failed build leaves no global property behind for other tests.
            System.setProperty("lifeos.origin", server.origin)
            // A developer host has no notify-send: notices take the tray presenter.
            val composition = try {
                // Built and started on Dispatchers.Main, the same dispatcher the later window and
                // navigator calls use.
                withContext(Dispatchers.Main) {
                    DesktopComposition(desktopLaunch(root, sink)).also { it.start() }
                }
            } finally {
                System.clearProperty("lifeos.origin")
            }
            val balloons = LinkedBlockingQueue<Notification>()
            // Balloons are collected on IO into a blocking queue, so the test can poll for one
            // with a timeout.
            val tray = launch(Dispatchers.IO) { composition.tray.notificationFlow.collect(balloons::put) }
            val services = composition.shell.services
            services.auth.requestCode("alice@example.test")
            services.session.adopt(services.auth.verifyCode("alice@example.test", code(mails)))
            // Waits up to ten seconds for the realtime status named Connected before the other
            // account sends anything.
            withTimeout(10.seconds) { services.realtime.status.stream().first { it.name == "Connected" } }
            // The chat list, always shown beside the conversation, follows the rooms.
            services.rooms.start()

            val bob = Client(server.origin).apply { signIn("bob@example.test", mails) }
            // Searches people by name as the second account. single() fails the test unless
            // exactly one match comes back.
            val alice = bob.messenger.people("alice").people.single().id
            val room = bob.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "direct-1", personId = alice)).room.id
            bob.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Lunch at noon?"))

            // poll returns null after fifteen seconds, and the next assertion then prints the
            // collected log lines.
            val balloon = withContext(Dispatchers.IO) { balloons.poll(15, java.util.concurrent.TimeUnit.SECONDS) }
            assertTrue(balloon != null && "Lunch at noon?" in balloon.message, "notice: $balloon " + sink.events.joinToString("\n") { it.line })
            tray.cancel()
            // A click on the tray opens the room of the balloon shown last.
            withContext(Dispatchers.Main) { composition.window.hide() }
            // The tray click opens the room of the last balloon, so it must come after that
            // balloon and after the hide it is meant to undo.
            composition.trayClicked()
            withTimeout(10.seconds) { while (composition.shell.navigator.visibleConversationRoomId != room) delay(100) }
            assertTrue(composition.window.shown.value)

            // On Linux the same notice goes through notify-send; its answer is the action clicked.
            val recorded = root.resolve("notify-send.args")
            val scope = composition.shell.scopes.main
            // The host has no tray fallback, so if the script failed nothing would be shown and
            // the waits below would time out.
            val host = NoticeHost(
                appName = "LifeOS",
                openLabel = composition::openLabel,
                open = NoticeClicks(composition.window, scope) { id, account -> composition.shell.openRoom(id, account) }::open,
                fallback = null,
                reading = NoticeReading(composition::readLabel, NoticeReads({ services }, scope, Logger("t", MemoryLogSink()))::markRead),
            )
            val notice = life.lifeos.desktop.notify.DesktopNotice(room, balloon!!.title, balloon.message, readable = true)
            NotifySendPresenter(host, Script(root, recorded, "read"), Logger("t", MemoryLogSink())).show(notice)
            // Marked read on the server, as the app's own list shows after its next read of it.
            withTimeout(10.seconds) { while (services.messenger.rooms().rooms.single { it.id == room }.unreadCount != 0L) delay(100) }
            val args = Files.readAllLines(recorded)
            // Only the first four arguments are fixed: app name, the two actions with their
            // localized labels, and --wait. Title and body follow them.
            assertEquals(listOf("--app-name=LifeOS", "--action=default=${composition.openLabel()}", "--action=read=${composition.readLabel()}", "--wait"), args.take(4))

            // Leaving the room first makes the default action's reopening of it observable.
            withContext(Dispatchers.Main) { composition.shell.navigator.backToRoot() }
            NotifySendPresenter(host, Script(root, recorded, "default"), Logger("t", MemoryLogSink())).show(notice)
            withTimeout(10.seconds) { while (composition.shell.navigator.visibleConversationRoomId != room) delay(100) }
            withContext(Dispatchers.Main) { composition.close() }
        }
    }

    /**
     * Every folder sits under one temporary root, so each run starts from empty state.
     */
    private fun desktopLaunch(root: Path, sink: MemoryLogSink) = DesktopLaunch(
        DesktopOs.Developer,
        AppNames("LifeOS", "lifeos"),
        AppLocations(root.resolve("data"), root.resolve("cache"), root.resolve("logs"), root.resolve("run")),
        sink,
        zonePinned = true,
    )

    /** A notify-send that records its arguments, one a line, and answers [answer] as if that action was clicked. */
    private class Script(root: Path, recorded: Path, answer: String) : NoticeProcesses {
        // The script writes each argument on its own line into the record file, then prints the
        // answer as the action clicked.
        private val file = root.resolve("notify-send-$answer").also {
            Files.writeString(it, "#!/bin/sh\nfor a in \"$@\"; do echo \"\$a\"; done > '$recorded'\necho $answer\n")
            it.toFile().setExecutable(true)
        }

        // Drops the command name, so the script runs in its place with the real arguments.
        override fun start(command: List<String>): Process = ProcessBuilder(listOf(file.toString()) + command.drop(1)).start()

        // Runs the waiting task on its own thread, so show returns before the script's answer is
        // read.
        override fun await(task: () -> Unit) {
            Thread(task).start()
        }
    }

    /** Another account's app, joined as the program joins it. */
    private class Client(origin: String) {
        private val logger = Logger("test", MemoryLogSink())
        private val transport = OkHttpTransport()
        /**
         * Reports itself as a Linux client to the same local server.
         */
        private val factory = RequestFactory(Contour("127.0.0.1", "lifeos-prod", origin = origin), ClientIdentity("linux", "1.6.0", "2"))
        private val auth = AuthApi(transport, factory)
        private val session = SessionStore(auth, MemorySecureStore(), logger)
        val messenger = MessengerApi(AuthorizedApiClient(transport, factory, session, UpgradeMonitor(), logger))

        suspend fun signIn(email: String, mails: BlockingQueue<String>) {
            auth.requestCode(email)
            session.adopt(auth.verifyCode(email, code(mails)))
        }
    }
}

/**
 * Blocks until the next mail arrives and takes the digits after "code is". A mail without that
 * text throws.
 */
private fun code(mails: BlockingQueue<String>): String = Regex("code is (\\d+)").find(mails.take())!!.groupValues[1]
