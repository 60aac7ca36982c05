/*
 * Tests DesktopNtgCallsMedia, NtgDeviceInputs and NtgCallsMediaFactory against two fakes. Engine
 * records every engine call as a string in log, in call order, and keeps the signaling and
 * connection listeners so a test can fire them. Choice serves microphone and speaker inputs, a
 * flow of device changes the media collects, and a record of the switches the media applied.
 * Changes are collected asynchronously, so the switch test waits on the flow's subscribers and on
 * applied under bounded timeouts.
 */
package life.lifeos.core.telegramcallsmedia

import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.telegramcalls.CallKey
import life.lifeos.core.telegramcalls.DhParameters
import life.lifeos.core.telegramcalls.MediaLink
import life.lifeos.core.telegramcalls.MediaRoute
import life.lifeos.core.telegramcalls.TelegramCallsUnavailable
import life.lifeos.core.telegramcallsmedia.ntg.DesktopNtgCallsMedia
import life.lifeos.core.telegramcallsmedia.ntg.NtgAudioChoice
import life.lifeos.core.telegramcallsmedia.ntg.NtgCallsMediaFactory
import life.lifeos.core.telegramcallsmedia.ntg.NtgConnection
import life.lifeos.core.telegramcallsmedia.ntg.NtgDevice
import life.lifeos.core.telegramcallsmedia.ntg.NtgDeviceInputs
import life.lifeos.core.telegramcallsmedia.ntg.NtgEngine
import life.lifeos.core.telegramcallsmedia.ntg.NtgFailure
import life.lifeos.core.telegramcallsmedia.ntg.NtgStreamMode
import org.junit.jupiter.api.Test

/** The media decisions of a Telegram call on desktop: devices, setup, link state and release. */
class NtgCallsMediaRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    /**
     * The generator 3 and the two one-byte arrays are arbitrary; the fake engine ignores them, and
     * initExchange answers only from whether gaHash is null.
     */
    private val dh = DhParameters(3, byteArrayOf(1), byteArrayOf(2))

    /**
     * refuse names the one stream mode whose setSource throws a DEVICE_ERROR failure, standing in
     * for a device the library cannot open; assertions compare log against exact call sequences.
     */
    private class Engine(val refuse: NtgStreamMode? = null) : NtgEngine {
        val log = mutableListOf<String>()
        var signaling: ((ByteArray) -> Unit)? = null
        var connection: ((NtgConnection) -> Unit)? = null
        override fun onSignaling(listener: (ByteArray) -> Unit) { signaling = listener }
        override fun onConnection(listener: (NtgConnection) -> Unit) { connection = listener }
        override fun createP2pCall() { log += "create" }
        // Returns [1] without a gaHash and [2] with one, so begin returning [1] shows it called
        // this with a null gaHash.
        override fun initExchange(dh: DhParameters, gaHash: ByteArray?) = byteArrayOf(if (gaHash == null) 1 else 2)
        override fun exchangeKeys(key: ByteArray, fingerprint: Long) = CallKey(key, fingerprint)
        override fun connectP2p(route: MediaRoute) { log += "connect" }
        override fun setSource(mode: NtgStreamMode, input: String) {
            if (mode == refuse) throw NtgFailure(NtgFailure.DEVICE_ERROR, "device_missing")
            log += "$mode:$input"
        }
        override fun sendSignaling(data: ByteArray) { log += "signal" }
        override fun setMuted(muted: Boolean) { log += "muted:$muted" }
        override fun close() { log += "close" }
    }

    /**
     * microphone and speaker are var so a test can change the chosen device mid-call before
     * emitting on changed; input maps Capture to the microphone and any other mode to the speaker.
     */
    private class Choice(var microphone: String?, var speaker: String?) : NtgAudioChoice {
        /**
         * A MutableSharedFlow built with no arguments has no replay or buffer, so an emit with no
         * collector is dropped; this is why the switch test waits for a subscriber first.
         */
        val changed = MutableSharedFlow<NtgStreamMode>()
        val applied = mutableListOf<Pair<NtgStreamMode, Boolean>>()
        override fun input(mode: NtgStreamMode) = if (mode == NtgStreamMode.Capture) microphone else speaker
        override fun changes() = changed
        override fun applied(mode: NtgStreamMode, live: Boolean) { applied += mode to live }
    }

    @Test
    fun aCallStartsOnlyWithAMicrophoneAndASpeaker(): Unit = runBlocking {
        val silent = Engine()
        // With a null microphone, begin throws microphone_denied before any engine call, which the
        // empty log then confirms.
        val denied = assertFailsWith<TelegramCallsUnavailable> { DesktopNtgCallsMedia(silent, Choice(null, "s"), logger).begin(dh) }
        assertEquals("microphone_denied", denied.reason)
        assertTrue(silent.log.isEmpty())
        // A missing speaker is not a denial: the failure surfaces as NtgFailure rather than
        // TelegramCallsUnavailable.
        assertFailsWith<NtgFailure> { DesktopNtgCallsMedia(Engine(), Choice("m", null), logger).begin(dh) }
        // A microphone the library cannot open counts as denied, a speaker it cannot open does not.
        val capture = assertFailsWith<TelegramCallsUnavailable> {
            DesktopNtgCallsMedia(Engine(refuse = NtgStreamMode.Capture), Choice("m", "s"), logger).begin(dh)
        }
        assertEquals("microphone_denied", capture.reason)
        assertFailsWith<NtgFailure> { DesktopNtgCallsMedia(Engine(refuse = NtgStreamMode.Playback), Choice("m", "s"), logger).begin(dh) }
    }

    @Test
    fun theLinkFollowsTheEngineUntilReleased() = runBlocking {
        val engine = Engine()
        val choice = Choice("m", "s")
        val media = DesktopNtgCallsMedia(engine, choice, logger)
        // begin creates the call, sets capture before playback, and returns the bytes initExchange
        // gave.
        assertContentEquals(byteArrayOf(1), media.begin(dh))
        assertEquals(listOf("create", "Capture:m", "Playback:s"), engine.log)
        engine.signaling!!(byteArrayOf(9))
        // Bytes the engine hands to the signaling listener come out of outgoingSignals unchanged;
        // the timeout bounds the wait if nothing is emitted.
        assertContentEquals(byteArrayOf(9), withTimeout(5_000) { media.outgoingSignals.first() })
        engine.connection!!(NtgConnection.Connected)
        assertEquals(MediaLink.Connected, media.link.value)
        engine.connection!!(NtgConnection.Timeout)
        // A Timeout connection event maps to Failed carrying the reason "timeout".
        assertEquals(MediaLink.Failed("timeout"), media.link.value)
        assertFailsWith<TelegramCallsUnavailable> { media.setCamera(true) }
        // A device chosen mid-call is switched to and reported.
        choice.speaker = "s2"
        withTimeout(5_000) {
            // Waits until the media collects changed, so the emit is not lost, then polls until
            // the media reports the switch through applied.
            while (choice.changed.subscriptionCount.value == 0) delay(10)
            choice.changed.emit(NtgStreamMode.Playback)
            while (choice.applied.isEmpty()) delay(10)
        }
        assertEquals("Playback:s2", engine.log.last())
        // applied receives the mode and true after setSource succeeded for the new speaker.
        assertEquals(listOf(NtgStreamMode.Playback to true), choice.applied)
        media.release()
        // A second release does nothing more: close is logged once, and a later Connected event no
        // longer moves link away from Failed.
        media.release()
        engine.connection!!(NtgConnection.Connected)
        assertEquals(MediaLink.Failed("timeout"), media.link.value)
        assertEquals(1, engine.log.count { it == "close" })
    }

    @Test
    fun devicesMatchTheChoiceElseTheSystemDefault() {
        val pulse = listOf(
            NtgDevice("Monitor", """{"id":"out.monitor"}"""),
            NtgDevice("Headset", """{"id":"headset"}"""),
        )
        // The Monitor entry is left out of selectable, so only Headset can be chosen.
        assertEquals(listOf("Headset"), NtgDeviceInputs.selectable(pulse).map { it.name })
        // A chosen device is matched by id against each entry's metadata, and the matching
        // metadata string is returned unchanged.
        assertEquals("""{"id":"headset"}""", NtgDeviceInputs.input(pulse, CallDevice("headset", "Headset"), microphone = true))
        // A choice that is gone falls back to the system default, not to silence.
        assertEquals(
            """{"is_microphone":true,"id":"@DEFAULT_SOURCE@"}""",
            NtgDeviceInputs.input(pulse, CallDevice("gone", "Gone"), microphone = true),
        )
        // With no choice, a speaker query falls back to a default built with is_microphone false
        // and id default, whereas the microphone fallback above used @DEFAULT_SOURCE@.
        assertEquals(
            """{"is_microphone":false,"id":"default"}""",
            NtgDeviceInputs.input(listOf(NtgDevice("Card", """{"id":"hw:0"}""")), null, microphone = false),
        )
        // An empty device list yields null rather than any default.
        assertNull(NtgDeviceInputs.input(emptyList(), null, microphone = true))
    }

    @Test
    fun aLibraryThatCannotLoadLeavesCallsUnavailable() {
        // The loader lambda always throws, so the factory never gets a library; available reads
        // false, and create carries the NtgFailure's reason over as TelegramCallsUnavailable's
        // reason.
        val factory = NtgCallsMediaFactory({ throw NtgFailure(0, "ntgcalls_library_missing") }, Choice("m", "s"), logger)
        assertFalse(factory.available)
        assertEquals("ntgcalls_library_missing", assertFailsWith<TelegramCallsUnavailable> { factory.create(video = false) }.reason)
    }
}
