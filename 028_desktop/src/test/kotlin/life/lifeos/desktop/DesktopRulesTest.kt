/*
 * Checks the desktop host's rules one by one, mostly on small pieces built directly: link
 * hand-off, overlay input, logging, folder layout, single-instance claims, frame restore and
 * storage, notice links and selection, network presence, call notices, notice presenters, scheme
 * registration, secret storage, and the voice hotkey and awake process. Collaborators such as
 * tickers, command runners and process starters are replaced by objects that record calls. Tests
 * that need the whole composition build it against an unused local origin, on the main dispatcher.
 */
package life.lifeos.desktop

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.feature.artifactviewer.FullScreenOverlay
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.navigation.OrganizationInvitationRoute
import life.lifeos.core.session.SessionPhase
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import life.lifeos.core.observability.LogLevel
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.desktop.host.AppLocations
import life.lifeos.desktop.host.AppNames
import life.lifeos.desktop.host.DesktopOs
import life.lifeos.desktop.host.FileLogSink
import life.lifeos.desktop.host.InstanceClaim
import life.lifeos.desktop.host.InterfaceNetworkRegistry
import life.lifeos.desktop.host.SingleInstance
import life.lifeos.desktop.host.Ticker
import life.lifeos.desktop.notify.MessageNotices
import life.lifeos.desktop.notify.NoticeCandidate
import life.lifeos.desktop.notify.NoticeLink
import life.lifeos.desktop.notify.NoticeLinks
import life.lifeos.desktop.notify.WindowFocus
import life.lifeos.desktop.window.FrameFiles
import life.lifeos.desktop.window.FrameRestore
import life.lifeos.desktop.window.FrameTracker
import life.lifeos.desktop.window.SavedFrame
import life.lifeos.desktop.window.ScreenBounds
import life.lifeos.desktop.window.WindowFrame
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomLastMessage
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.desktop.host.CommandOutcome
import life.lifeos.desktop.host.CommandRunner
import life.lifeos.desktop.host.LinuxSchemeRegistration
import life.lifeos.desktop.notify.DesktopNotice
import life.lifeos.desktop.notify.DesktopNotices
import life.lifeos.desktop.notify.IncomingCallNotices
import life.lifeos.desktop.notify.NoticeHost
import life.lifeos.desktop.notify.NoticeProcesses
import life.lifeos.desktop.notify.NoticeTarget
import life.lifeos.desktop.notify.NotifySendPresenter
import life.lifeos.desktop.notify.RoomCandidates
import life.lifeos.desktop.notify.TrayPresenter
import life.lifeos.desktop.secure.OsSecureStores
import life.lifeos.desktop.secure.SecretBackend
import life.lifeos.desktop.voice.GlobalHotkey
import life.lifeos.desktop.voice.HotkeyHold
import life.lifeos.desktop.voice.HotkeyUse
import life.lifeos.desktop.voice.ProcessAwake
import life.lifeos.desktop.voice.holdWhile
import androidx.compose.ui.window.TrayState
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds
import kotlin.test.assertFalse

class DesktopRulesTest {
    @Test
    fun aHandedOffLinkRaisesTheWindowAndOpensOnceSignedIn() = runBlocking(Dispatchers.Main) {
        // No server listens at this origin; the test only exercises local routing of links.
        val composition = composition()
        // The one property points every API call at a local server.
        assertEquals("http://127.0.0.1:8089/api/auth/methods", composition.shell.services.contour.apiURL("/auth/methods").toString())
        composition.window.hide()
        // Even an empty hand-off shows a hidden window.
        composition.receive("")
        assertTrue(composition.window.shown.value)

        // Before the first sign-in a link also opens at once behind the sign-in screen, which previews an invitation.
        composition.receive("lifeos-prod://login?organizationInvite=ab.cd")
        assertEquals(OrganizationInvitationRoute("ab.cd"), composition.shell.navigator.primaryRoute)
        // A link waits behind the open gate until someone signs in, then opens (here: not found).
        composition.receive("lifeos-prod://unknown/x")
        // Still null before sign-in, because the link is held back.
        assertNull(composition.shell.missingLink.value)
        // Announcing the signed-in phase releases the held link. An unknown path is then reported
        // as missing, with its full text.
        composition.shell.phaseChanged(SessionPhase.SignedIn(AuthUser("Ann", "u1")))
        assertEquals("lifeos-prod://unknown/x", composition.shell.missingLink.value)
        composition.close()
    }

    @Test
    fun aPressOnTheSiteViewersEmptyBarsReachesNothingBeneathIt() = runBlocking(Dispatchers.Main) {
        val composition = composition()
        val services = composition.shell.services
        // Supplies a navigation-event dispatcher owner to the overlay through composition locals.
        val owner = object : NavigationEventDispatcherOwner {
            override val navigationEventDispatcher = NavigationEventDispatcher()
        }
        var beneath = 0
        // The chat beneath, taking any press that reaches it; the viewer as the app places it over.
        val scene = ImageComposeScene(1400, 900) {
            CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner) {
                LifeOSTheme(Localizer(CatalogLocale.En), darkTheme = false) {
                    // Counts every click that gets through to the layer beneath.
                    Box(Modifier.fillMaxSize().clickable { beneath++ })
                    FullScreenOverlay(services)
                }
            }
        }
        try {
            // A site artifact opened for room r1 through the artifact presenter, which makes the
            // overlay show its site viewer.
            val site = RoomArtifact(
                bytes = 10, id = "s1", kind = RoomArtifactKind.Site, mime = "text/html", name = "Seed swap",
                presentation = RoomArtifactPresentation.Requested, preview = ArtifactPreview.Absent,
                sha256 = "c".repeat(64), source = RoomArtifactSource.Agent,
            )
            services.artifacts.services.presenter.open(site, "r1")
            // Several renders let the overlay's state settle before any input arrives.
            repeat(3) { scene.render() }
            // The top bar between the title and its buttons, then the bottom bar beside the device switch.
            for (point in listOf(Offset(700f, 30f), Offset(1200f, 880f))) {
                scene.sendPointerEvent(PointerEventType.Press, point)
                scene.sendPointerEvent(PointerEventType.Release, point)
                scene.render()
            }
            // Zero means neither press fell through the viewer's bars.
            assertEquals(0, beneath)
        } finally {
            scene.close()
            composition.close()
        }
    }

    /** The composition root as the program makes it, its calls pointed at this machine. */
    private fun composition(): DesktopComposition {
        val root = Files.createTempDirectory("app")
        val locations = AppLocations(root.resolve("data"), root.resolve("cache"), root.resolve("logs"), root.resolve("run"))
        System.setProperty("lifeos.origin", "http://127.0.0.1:8089")
        return try {
            // A developer host, with pinned zone, building the same root as the program.
            DesktopComposition(DesktopLaunch(DesktopOs.Developer, names, locations, MemoryLogSink(), zonePinned = true))
        } finally {
            System.clearProperty("lifeos.origin")
        }
    }

    /**
     * Shared by the folder and registration tests. This home is only ever joined into paths, never
     * touched on disk.
     */
    private val home = Path.of("/home/u")
    private val names = AppNames("LifeOS", "lifeos")

    @Test
    fun logLinesGoToTheFileAndDebugEchoesToTheConsole() {
        val file = Files.createTempDirectory("logs").resolve("lifeos.log")
        val console = ByteArrayOutputStream()
        // Debug level, a fixed clock and a console stream that receives an echo of each line.
        val debug = Logger("desktop", FileLogSink(file, LogLevel.Debug, { Instant.EPOCH }, PrintStream(console, true)))
        debug.debug("probe", mapOf("k" to "v"))
        assertTrue(Files.readString(file).contains("DEBUG desktop probe k=v"))
        // The console echo is checked by its message part only.
        assertTrue(console.toString().contains("desktop probe k=v"))

        // A second sink on the same file at Info level drops the debug line and writes the info
        // line.
        val quiet = Logger("desktop", FileLogSink(file, LogLevel.Info, { Instant.EPOCH }))
        quiet.debug("hidden")
        quiet.info("desktop_started")
        val text = Files.readString(file)
        assertTrue("hidden" !in text && "INFO desktop desktop_started" in text)
    }

    @Test
    fun theStartPinsAwtToTheGtkOfTheEmbeddedBrowser() {
        // AWT's Desktop would otherwise load GTK 2 beside the browser's GTK 3, and the browser's start hangs.
        DesktopStartup.launch(zonePinned = true)
        // The launch leaves jdk.gtk.version set to 3.
        assertEquals("3", System.getProperty("jdk.gtk.version"))
    }

    @Test
    fun appLocationsFollowEachSystemsConventions() {
        // All four variables are absolute. Each folder is its value plus the package name, logs go
        // under the state folder, and runtime comes from XDG_RUNTIME_DIR.
        val xdg = mapOf("XDG_DATA_HOME" to "/d", "XDG_CACHE_HOME" to "/c", "XDG_STATE_HOME" to "/s", "XDG_RUNTIME_DIR" to "/run/user/1")
        val linux = AppLocations.of(DesktopOs.Linux, names, xdg::get, home)
        assertEquals(listOf("/d/lifeos", "/c/lifeos", "/s/lifeos/logs", "/run/user/1/lifeos"), linux.paths())

        // Relative values are ignored, and without a runtime directory the lock lives in the cache.
        val relative = AppLocations.of(DesktopOs.Linux, names, mapOf("XDG_DATA_HOME" to "share")::get, home)
        assertEquals(
            listOf("/home/u/.local/share/lifeos", "/home/u/.cache/lifeos", "/home/u/.local/state/lifeos/logs", "/home/u/.cache/lifeos/run"),
            relative.paths(),
        )

        // Only APPDATA is set, so data uses it while cache, logs and runtime fall back to
        // home/AppData/Local.
        val windows = AppLocations.of(DesktopOs.Windows, names, mapOf("APPDATA" to "/roaming")::get, home)
        assertEquals(
            listOf("/roaming/LifeOS", "/home/u/AppData/Local/LifeOS/cache", "/home/u/AppData/Local/LifeOS/logs", "/home/u/AppData/Local/LifeOS"),
            windows.paths(),
        )
        // The lookup answers null for everything, since this branch never consults it.
        val developer = AppLocations.of(DesktopOs.Developer, names, { null }, home)
        assertEquals("/home/u/Library/Application Support/LifeOS", developer.data.toString())
    }

    /**
     * Always in the order data, cache, logs, runtime, matching the expected lists.
     */
    private fun AppLocations.paths() = listOf(data, cache, logs, runtime).map(Path::toString)

    @Test
    fun aSecondLaunchHandsItsLinkToTheFirst() {
        val runtime = Files.createTempDirectory("runtime")
        // A fresh runtime folder makes the first claim primary, whatever the link.
        val primary = assertIs<InstanceClaim.Primary>(SingleInstance.claim(runtime, "")).instance
        val received = LinkedBlockingQueue<String>()
        // The primary hands every received link, even an empty one, to the queue.
        primary.listen({ received.put(it) }, {})

        // The second claim finds the primary listening and passes its link on. The primary sees
        // the link within five seconds.
        assertEquals(InstanceClaim.HandedOff, SingleInstance.claim(runtime, "lifeos-prod://chat/r1"))
        assertEquals("lifeos-prod://chat/r1", received.poll(5, TimeUnit.SECONDS))
        // An empty link is handed off too, and arrives as an empty string.
        assertEquals(InstanceClaim.HandedOff, SingleInstance.claim(runtime, ""))
        assertEquals("", received.poll(5, TimeUnit.SECONDS))

        primary.close()
        // Once the first has closed, the next launch is the primary again.
        assertIs<InstanceClaim.Primary>(SingleInstance.claim(runtime, "")).instance.close()
    }

    @Test
    fun aLaunchWithNoListeningPrimaryIsRefused() {
        val runtime = Files.createTempDirectory("runtime")
        val primary = assertIs<InstanceClaim.Primary>(SingleInstance.claim(runtime, "")).instance
        // Removing instance.sock while the primary still holds its claim leaves nothing to hand
        // off to.
        Files.delete(runtime.resolve("instance.sock"))
        // Two attempts with no pause between them end in Refused, never in a second primary.
        val claim = SingleInstance.claim(runtime, "x", attempts = 2, pause = {})
        assertIs<InstanceClaim.Refused>(claim)
        primary.close()
    }

    @Test
    fun savedFramesAreRestoredOntoTheAttachedScreens() {
        // Two screens side by side, spanning x from 0 to 1920 and from 1920 to 3200.
        val screens = listOf(ScreenBounds(0, 0, 1920, 1080), ScreenBounds(1920, 0, 1280, 1024))
        // x=2000 lies inside the second screen and 900x700 fits in 1280x1024, so position, size
        // and the maximized flag come back as saved.
        val onSecond = FrameRestore.of(SavedFrame(2000, 100, 900, 700, maximized = true), screens)
        assertEquals(WindowPosition(2000.dp, 100.dp), onSecond.position)
        assertEquals(DpSize(900.dp, 700.dp), onSecond.size)
        assertTrue(onSecond.maximized)

        // A frame left on a screen that is gone keeps a fitted size; the platform places it.
        val gone = FrameRestore.of(SavedFrame(5000, 100, 4000, 3000, maximized = false), screens)
        assertEquals(WindowPosition.PlatformDefault, gone.position)
        assertEquals(DpSize(1920.dp, 1080.dp), gone.size)
        assertNull(gone.floatingFrame())

        // With no screens known, the size falls back to WindowFrame.initial.
        val none = FrameRestore.of(SavedFrame(0, 0, 900, 700, maximized = false), emptyList())
        assertEquals(WindowFrame.initial, none.size)

        // While maximized the tracker keeps the last floating frame.
        val tracker = FrameTracker(onSecond.floatingFrame())
        // Observing maximized bounds returns the kept floating frame with maximized set, not the
        // screen-filling bounds.
        assertEquals(SavedFrame(2000, 100, 900, 700, maximized = true), tracker.observe(1920, 0, 1280, 1024, maximized = true))
        // A floating observation replaces the kept frame.
        assertEquals(SavedFrame(10, 20, 800, 600, maximized = false), tracker.observe(10, 20, 800, 600, maximized = false))
    }

    @Test
    fun frameFilesKeepWholeFramesAndRefuseBrokenOnes() {
        val directory = Files.createTempDirectory("state")
        val files = FrameFiles(directory, Logger("test", MemoryLogSink()))
        // No file written yet reads as null.
        assertNull(files.readFrame())
        // A negative x, as a window edge past the left of the screen gives, survives the round
        // trip.
        files.writeFrame(SavedFrame(-8, 30, 1024, 768, maximized = true))
        assertEquals(SavedFrame(-8, 30, 1024, 768, maximized = true), files.readFrame())
        // One non-numeric field makes the whole frame unreadable, not partly filled.
        Files.writeString(directory.resolve("window.properties"), "x=1\ny=2\nwidth=abc\nheight=4\n")
        assertNull(files.readFrame())
    }

    @Test
    fun noticeLinksRoundTripAndRefuseForeignOnes() {
        val links = NoticeLinks("lifeos-prod")
        // A space and an ampersand in the room id survive the round trip, so values are encoded in
        // the link.
        assertEquals(NoticeLink.Open("r 1&2", "acc"), links.parse(links.open("r 1&2", "acc")))
        // Absent room and account round-trip as nulls.
        assertEquals(NoticeLink.Open(null, null), links.parse(links.open(null, null)))
        assertEquals(NoticeLink.Read("r1", "t=k"), links.parse(links.read("r1", "t=k")))
        // A foreign scheme, another host, and a read link lacking its second value are all
        // refused.
        assertNull(links.parse("other://notification/open?room=r1"))
        assertNull(links.parse("lifeos-prod://chat/open?room=r1"))
        assertNull(links.parse("lifeos-prod://notification/read?room=r1"))
    }

    @Test
    fun messageNoticesAlertOnlyOnNewUnseenActivity() {
        val since = Instant.parse("2025-01-01T10:00:00Z")
        val notices = MessageNotices(since)
        val unfocused = WindowFocus(focused = false, openRoomId = null)
        // minute sets lastActivity as that many minutes after since. The body lambda supplies the
        // notice text.
        fun room(id: String, message: String, silent: Boolean = false, mentionsOnly: Boolean = false, mentions: Long = 0, minute: Long = 1) =
            NoticeCandidate(id, "Room $id", message, silent, since.plusSeconds(60 * minute), mentionsOnly = mentionsOnly, mentions = mentions) { "body $id" }

        // The first tick only records what is already there.
        assertEquals(emptyList(), notices.nextOf(listOf(room("a", "m1"), room("b", "m1")), unfocused, since))
        // Next tick: a has a new message, b is silent, c is mention-only with no mentions, and d
        // is new at minute 2.
        val next = notices.nextOf(
            listOf(room("a", "m2"), room("b", "m2", silent = true), room("c", "m1", mentionsOnly = true), room("d", "m1", minute = 2)),
            unfocused,
            since,
        )
        // Silent b and quiet c raise nothing. d at minute 2 comes before a at minute 1, newest
        // first.
        assertEquals(listOf("d", "a"), next.map { it.roomId })
        // The notice text comes from the candidate's body lambda.
        assertEquals("body a", next.last().text)

        // The room open in a focused window stays quiet; a mention wakes a mention-only room.
        val focused = WindowFocus(focused = true, openRoomId = "a")
        // a stays quiet because it is open in the focused window. c alerts because its mention
        // count is now 1.
        val third = notices.nextOf(listOf(room("a", "m3"), room("c", "m2", mentionsOnly = true, mentions = 1)), focused, since)
        assertEquals(listOf("c"), third.map { it.roomId })
    }

    @Test
    fun networkPresenceReportsOnlyTransitions() {
        var up = false
        var tick: () -> Unit = {}
        // Captures the polling action so the test drives each tick by hand. Closing the handle
        // empties the capture.
        val ticker = object : Ticker {
            override fun every(periodMillis: Long, action: () -> Unit): AutoCloseable {
                tick = action
                return AutoCloseable { tick = {} }
            }
        }
        val seen = mutableListOf<String>()
        val registry = InterfaceNetworkRegistry({ up }, ticker)
        registry.register({ seen += "available" }, { seen += "lost" })
        // The first tick sees the network down and reports nothing. Then up, up, down give one
        // available and one lost.
        tick()
        up = true
        tick()
        tick()
        up = false
        tick()
        // After unregistering, a change back to up is no longer reported.
        registry.unregister()
        up = true
        tick()
        assertEquals(listOf("available", "lost"), seen)
    }
    @Test
    fun atMostThreeRoomsATickRaiseANoticeNewestFirstAndMutedOwnOrReadRoomsNone() {
        val now = Instant.parse("2025-01-01T10:00:00Z")
        fun room(id: String, message: String?, minute: Long, self: Boolean = false, unread: Long = 1, muted: Boolean = false) = RoomEntry(
            avatar = RoomAvatarPresentation.Lifeos, id = id, kind = RoomInfoKind.Group, purpose = RoomInfoPurpose.Group, title = "Room $id",
            lastActivityAt = now.plusSeconds(60 * minute).toString(), unreadCount = unread, muted = muted,
            lastMessage = message?.let { RoomLastMessage(authorName = "Bob", hasAttachments = false, id = it, isSelf = self, text = "text $it") },
        )
        val notices = MessageNotices(now)
        val unfocused = WindowFocus(focused = false, openRoomId = null)
        // The first tick only records the starting state, and a room with no last message raises
        // nothing.
        assertEquals(emptyList(), notices.next(listOf(room("a", null, 0)), unfocused, now))
        // Five plain rooms at minutes 1 to 5, plus own, read and muted rooms at minute 9, which
        // are the newest.
        val next = notices.next(
            listOf(
                room("a", "a1", 1), room("b", "b1", 5), room("c", "c1", 3), room("d", "d1", 4), room("e", "e1", 2),
                room("own", "o1", 9, self = true), room("read", "r1", 9, unread = 0), room("muted", "m1", 9, muted = true),
            ),
            unfocused,
            now,
        )
        // Own, read and muted rooms raise nothing despite being newest. Of the plain rooms, b (5),
        // d (4) and c (3) make the cap of three; e (2) and a (1) drop out.
        assertEquals(listOf("b", "d", "c"), next.map { it.roomId })
        assertTrue(next.all { it.readable })
        // A muted room counts as mention-only; an unfocused window's open room still alerts.
        val muted = RoomCandidates.of(listOf(room("muted", "m1", 9, muted = true)), now, life.lifeos.desktop.notify.RoomWording()).single()
        assertTrue(muted.mentionsOnly)
        // Room a is open but the window is unfocused, so its new message at minute 6 still alerts.
        assertEquals(listOf("a"), notices.next(listOf(room("a", "a2", 6)), WindowFocus(focused = false, openRoomId = "a"), now).map { it.roomId })
    }

    @Test
    fun anIncomingCallRingsOnceAndOnlyAnUnansweredOneEndedByTheCallerIsMissed() {
        val notices = IncomingCallNotices(Localizer(CatalogLocale.En))
        fun call(id: String, phase: ActiveCall.Phase, connected: Instant? = null) =
            ActiveCall(callId = id, roomId = "r-$id", media = CallMedia.Video, incoming = true, peerName = "Bob", phase = phase, camera = false, connectedAt = connected)
        // A ringing call raises nothing while the window has focus.
        assertNull(notices.next(call("1", ActiveCall.Phase.Ringing), windowFocused = true))
        // Unfocused, the same call rings once, with no room, the caller as title and the
        // video-call text.
        val ringing = notices.next(call("1", ActiveCall.Phase.Ringing), windowFocused = false)
        assertEquals(DesktopNotice(null, "Bob", Localizer(CatalogLocale.En).text(life.lifeos.core.strings.StringKeys.conversationCallVideo)), ringing)
        // Repeating the same ringing call raises nothing more.
        assertNull(notices.next(call("1", ActiveCall.Phase.Ringing), windowFocused = false))
        // Ended by the caller without ever connecting, the call is missed, and the notice carries
        // its room.
        assertEquals("r-1", notices.next(call("1", ActiveCall.Phase.Ended(CallEnd.RemoteEnded)), windowFocused = false)?.roomId)
        // The missed notice is also raised only once.
        assertNull(notices.next(call("1", ActiveCall.Phase.Ended(CallEnd.RemoteEnded)), windowFocused = false))
        // A call that had connected is not missed, even when the caller ends it.
        assertNull(notices.next(call("2", ActiveCall.Phase.Ended(CallEnd.RemoteEnded), connected = Instant.EPOCH), windowFocused = false))
    }

    @Test
    fun withoutNotifySendNoticesGoToTheTrayAndWithoutATrayNowhere() {
        val sink = MemoryLogSink()
        val logger = Logger("notices", sink)
        val tray = TrayPresenter(TrayState(), logger)
        fun host(fallback: TrayPresenter?) = NoticeHost("LifeOS", { "Open" }, { _, _ -> }, fallback)
        // Starting notify-send always fails with IOException, and waiting runs inline.
        val missing = object : NoticeProcesses {
            override fun start(command: List<String>): Process = throw IOException("notify-send")
            override fun await(task: () -> Unit) = task()
        }
        val presenter = NotifySendPresenter(host(tray), missing, logger)
        presenter.show(DesktopNotice("r1", "Bob", "Hi"))
        presenter.show(DesktopNotice("r2", "Ann", "Yo", accountId = "t1"))
        // Two failed shows log unavailability only once.
        assertEquals(1, sink.events("notification_unavailable").size)
        // A click on the tray opens the room of the balloon shown last, once.
        assertEquals(NoticeTarget("r2", "t1"), tray.takeClicked())
        assertNull(tray.takeClicked())

        // A developer host with no fallback drops every notice. Each drop is logged with reason
        // tray_unsupported.
        val none = DesktopNotices.presenter(DesktopOs.Developer, host(null), logger)
        none.show(DesktopNotice("r1", "Bob", "Hi"))
        none.show(DesktopNotice("r1", "Bob", "Hi"))
        assertEquals("tray_unsupported", sink.events("notification_unavailable").last().fields["reason"])
        assertEquals(2, sink.events("notification_unavailable").size)
    }

    @Test
    fun aNotifySendThatRefusesActionsIsAskedAgainWithoutThem() {
        val commands = LinkedBlockingQueue<List<String>>()
        val old = object : NoticeProcesses {
            override fun start(command: List<String>): Process {
                commands.put(command)
                val refuse = command.any { it.startsWith("--action") }
                // Any --action argument makes the process print an unknown-option message and exit
                // 1. Otherwise it exits 0.
                return ProcessBuilder("sh", "-c", if (refuse) "echo 'Unknown option --action'; exit 1" else "exit 0").start()
            }
            override fun await(task: () -> Unit) = task()
        }
        val host = NoticeHost("LifeOS", { "Open" }, { _, _ -> }, null)
        NotifySendPresenter(host, old, Logger("t", MemoryLogSink())).show(DesktopNotice("r1", "Bob", "a<b & c"))
        // The first try carries the actions and --wait. In the body, < and & become markup
        // entities.
        assertEquals(listOf("notify-send", "--app-name=LifeOS", "--action=default=Open", "--wait", "Bob", "a&lt;b &amp; c"), commands.poll())
        // The retry drops the actions and --wait but keeps the same escaping.
        assertEquals(listOf("notify-send", "--app-name=LifeOS", "Bob", "a&lt;b &amp; c"), commands.poll())
    }

    @Test
    fun theSchemeEntryNamesTheLauncherAndXdgMimeBindsIt() {
        val applications = Files.createTempDirectory("share").resolve("applications")
        val run = mutableListOf<List<String>>()
        var exit = 0
        val runner = object : CommandRunner {
            // Records every command and answers with whatever exit code is current.
            override fun run(command: List<String>): CommandOutcome = CommandOutcome.Exited(exit).also { run += command }
        }
        // A launcher path with a space and embedded quotes.
        val registration = LinuxSchemeRegistration("lifeos-prod", names, Path.of("/opt/Life OS/bin/\"LifeOS\""), applications, runner)
        // null means registration succeeded.
        assertNull(registration.register())
        val entry = Files.readString(applications.resolve("lifeos-url-handler.desktop"))
        // The Exec value is quoted, and each inner quote is written as two backslashes then a
        // quote, followed by %u for the link.
        assertTrue("Exec=\"/opt/Life OS/bin/\\\\\"LifeOS\\\\\"\" %u\n" in entry, entry)
        assertTrue("MimeType=x-scheme-handler/lifeos-prod;\n" in entry)
        // Exactly one xdg-mime call, binding the entry as the default handler for the scheme.
        assertEquals(listOf("xdg-mime", "default", "lifeos-url-handler.desktop", "x-scheme-handler/lifeos-prod"), run.single())
        exit = 2
        // A non-zero exit is returned as a reason that names the code.
        assertEquals("xdg_mime_exit_2", registration.register())
    }

    @Test
    fun withoutAKeyringSecretsLiveInMemoryAndTheReasonIsLogged() {
        val sink = MemoryLogSink()
        // The backend reports the keyring as missing, so the opened store keeps secrets in memory.
        val store = OsSecureStores { SecretBackend.Missing("libsecret_missing") }.open("session", Logger("secure", sink))
        store.write("k", byteArrayOf(1))
        assertFalse(store.durable)
        assertEquals(1, store.read("k")?.single())
        // The volatile fallback is logged once, with the backend's reason.
        assertEquals("libsecret_missing", sink.events("secure_store_volatile").single().fields["reason"])
    }

    @Test
    fun theHotkeyIsHeldOnlyWhileVoiceModeIsOfferedAndAwakeHoldsOneProcess() = runBlocking {
        val offered = MutableStateFlow(false)
        val reaches = mutableListOf<VoiceHotkeyReach>()
        var released = 0
        // Every hold reports global reach and counts its releases.
        val hotkey = GlobalHotkey { HotkeyHold(VoiceHotkeyReach.Global) { released++ } }
        // Unconfined runs hold changes inline, and the reaches are recorded as they are reported.
        val holding = launch { hotkey.holdWhile(offered, Dispatchers.Unconfined, HotkeyUse({}, reaches::add)) }
        repeat(3) { yield() }
        // While voice mode is not offered, nothing is held and no reach is reported.
        assertEquals(emptyList(), reaches)
        offered.value = true
        withTimeout(5.seconds) { while (reaches.isEmpty()) yield() }
        // Withdrawing the offer releases the hold and reports window-only reach.
        offered.value = false
        withTimeout(5.seconds) { while (reaches.size < 2) yield() }
        holding.cancel()
        assertEquals(listOf(VoiceHotkeyReach.Global, VoiceHotkeyReach.WindowOnly), reaches)
        // One hold, one release.
        assertEquals(1, released)

        val sink = MemoryLogSink()
        // Keeps the machine awake by running sleep 30. A second hold keeps the same single
        // process.
        val awake = ProcessAwake(listOf("sleep", "30"), Logger("voice", sink))
        awake.hold()
        awake.hold()
        // Counts this process's children whose command ends in sleep.
        val held = ProcessHandle.current().children().filter { it.info().command().orElse("").endsWith("sleep") }.toList()
        assertEquals(1, held.size)
        awake.release()
        // Release ends that child within five seconds.
        assertTrue(held.single().onExit().get(5, TimeUnit.SECONDS).isAlive.not())
        // A tool that cannot start is logged as a failure naming the tool.
        ProcessAwake(listOf("no-such-tool-here"), Logger("voice", sink)).hold()
        assertEquals("no-such-tool-here", sink.events("voice_awake_failed").single().fields["tool"])
    }
}
