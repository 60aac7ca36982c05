package life.lifeos.core.telegramcallsmedia.ntg

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

import life.lifeos.core.observability.Logger
import life.lifeos.core.telegramcalls.CallKey
import life.lifeos.core.telegramcalls.DhParameters
import life.lifeos.core.telegramcalls.MediaLink
import life.lifeos.core.telegramcalls.MediaRoute
import life.lifeos.core.telegramcalls.TelegramCallMedia
import life.lifeos.core.telegramcalls.TelegramCallsUnavailable

/**
 * The Desktop call-media side, driving an [NtgEngine] with the devices picked
 * by an [NtgAudioChoice]. Audio only: video requests fail as unsupported.
 */
class DesktopNtgCallsMedia(
    private val engine: NtgEngine,
    private val choice: NtgAudioChoice,
    private val logger: Logger,
) : TelegramCallMedia {
    // Unlimited, so sending only fails once the channel is closed.
    private val signals = Channel<ByteArray>(capacity = Channel.UNLIMITED)
    override val outgoingSignals: Flow<ByteArray> = signals.receiveAsFlow()

    private val state = MutableStateFlow<MediaLink>(MediaLink.Connecting)
    override val link: StateFlow<MediaLink> = state.asStateFlow()

    private val released = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var prepared = false

    override suspend fun begin(dh: DhParameters): ByteArray = onNative {
        // Devices are opened before the exchange starts, so a device failure aborts begin before
        // any key material is produced.
        prepare()
        engine.initExchange(dh, null)
    }

    override suspend fun answer(dh: DhParameters, gaHash: ByteArray): ByteArray = onNative {
        prepare()
        engine.initExchange(dh, gaHash)
    }

    override suspend fun exchangeAsCaller(gB: ByteArray): CallKey = onNative {
        engine.exchangeKeys(gB, 0L)
    }

    override suspend fun exchangeAsCallee(gA: ByteArray, fingerprint: Long) {
        onNative { engine.exchangeKeys(gA, fingerprint) }
    }

    override suspend fun connect(route: MediaRoute) {
        onNative { engine.connectP2p(route) }
    }

    override suspend fun receiveSignal(data: ByteArray) {
        onNative { engine.sendSignaling(data) }
    }

    override suspend fun setMuted(muted: Boolean) {
        onNative { engine.setMuted(muted) }
    }

    // No video on this host.
    override val supportsVideo: Boolean = false

    override suspend fun setCamera(on: Boolean) {
        throw TelegramCallsUnavailable("video_unsupported")
    }

    override suspend fun switchCamera() {
        throw TelegramCallsUnavailable("video_unsupported")
    }

    // No capture session exists on this host.
    override val cameraLost: Flow<Unit> get() = super.cameraLost

    override suspend fun pauseCamera(paused: Boolean) = Unit

    // Desktop measures nothing, so there is nothing to confirm here.
    override val cameraFramed: Boolean? get() = super.cameraFramed

    override suspend fun release() {
        // Only the first call tears down; repeated or concurrent calls return at once.
        if (released.compareAndSet(false, true)) {
            // Cancelling the scope ends the device-change collection before the engine is closed.
            scope.cancel()
            // After this, trySend in the signaling callback fails and the data is logged as
            // dropped.
            signals.close()

            // Stop the call on the IO dispatcher; a failure is only logged.
            try {
                withContext(Dispatchers.IO) { engine.close() }
            } catch (e: RuntimeException) {
                logger.warning("telegram_call_media_stop_failed",
                    mapOf("error" to e.toString()))
            }
        }
    }

    // --- setup -----------------------------------------------------------

    private fun prepare() {
        val microphone = choice.input(NtgStreamMode.Capture)
            ?: throw TelegramCallsUnavailable("microphone_denied")
        // A missing speaker fails as an NtgFailure, not as calls being unavailable.
        val speaker = choice.input(NtgStreamMode.Playback)
            ?: throw NtgFailure(NtgFailure.DEVICE_ERROR, "speaker_missing")

        engine.createP2pCall()
        // Set only once the call exists; if createP2pCall throws, switchDevice keeps ignoring
        // changes.
        prepared = true

        // Outgoing signaling is queued for the consumer; link state follows
        // the engine until release.
        engine.onSignaling { data ->
            if (signals.trySend(data).isFailure) {
                logger.warning("telegram_call_media_signal_dropped", mapOf("reason" to "closed"))
            }
        }
        // released is set before anything is torn down, so engine updates arriving during or after
        // release leave the link at its last value.
        engine.onConnection { connection -> if (!released.get()) state.value = NtgLinks.of(connection) }

        openDevice(NtgStreamMode.Capture, microphone)
        openDevice(NtgStreamMode.Playback, speaker)
        // Re-tune whenever the chosen device of a direction changes.
        scope.launch { choice.changes().collect(::switchDevice) }
    }

    /** Opens one device; a missing microphone is reported as the
     *  microphone being denied, any other failure is rethrown. */
    private fun openDevice(mode: NtgStreamMode, input: String) {
        try {
            engine.setSource(mode, input)
        } catch (failure: NtgFailure) {
            // Only a missing capture device becomes microphone_denied; a -404 on playback is
            // rethrown as an NtgFailure.
            if (mode == NtgStreamMode.Capture && failure.code == NtgFailure.DEVICE_ERROR) {
                logger.warning("telegram_call_microphone_unavailable",
                    mapOf("error" to failure.message.orEmpty()))
                throw TelegramCallsUnavailable("microphone_denied")
            }
            throw failure
        }
    }

    // --- mid-call device changes -----------------------------------------

    /** Re-tunes one direction to the currently chosen device and reports
     *  whether it was applied. Does nothing before setup or after release. */
    internal fun switchDevice(mode: NtgStreamMode) {
        // Device changes can arrive before prepare finishes or after release; both are ignored.
        if (!prepared || released.get()) return

        val input = choice.input(mode)
        try {
            if (input != null) {
                engine.setSource(mode, input)
            }
            // With no chosen device the source is left unchanged and false is reported.
            choice.applied(mode, input != null)
        } catch (failure: NtgFailure) {
            logger.warning("telegram_call_device_switch_failed",
                mapOf("mode" to mode.name.lowercase(), "error" to failure.message.orEmpty()))
            choice.applied(mode, false)
        }
    }

    /**
     * Every engine call runs on the IO dispatcher, keeping blocking work off the caller's thread.
     */
    private suspend fun <T> onNative(body: () -> T): T = withContext(Dispatchers.IO) { body() }
}
