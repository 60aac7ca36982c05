/*
 * Connects to a LiveKit room over the FFI layer and exposes it as a RoomLink. open stores the
 * connected room, and only after that do the microphone, camera and send calls work, because they
 * go through joined(). Room callbacks and media events share one unbounded inbox, which feeds the
 * signals flow. close clears the room, waits a bounded time for disconnect, and then always
 * releases the media, the audio hold and the inbox.
 */
package life.lifeos.core.livekitmedia

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.time.Duration.Companion.seconds

import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.livekitffi.FfiRoom
import life.lifeos.core.livekitffi.FfiRoomAccess
import life.lifeos.core.livekitffi.FfiRoomSignal
import life.lifeos.core.observability.Logger

/**
 * [RoomLink] поверх LiveKit FFI: комната ([FfiRoom]), звук и камера ([RoomMedia]) и снимки состояния
 * ([FfiSnapshots]).
 *
 * События комнаты ([signalOf]) и медиа складываются в [inbox] и раздаются наружу через [signals].
 *
 * [close] ждёт отключения от комнаты не дольше [CLOSE_WAIT]; медиа, удержание звука и канал
 * освобождаются в любом случае.
 */
class FfiRoomLink(
    private val runtime: FfiRuntime,
    private val hold: RoomAudioHold,
) : RoomLink {

    private val logger: Logger = runtime.logger
    /**
     * The channel is unbounded, so trySend from callbacks never fails for lack of space. Once
     * close has run, trySend fails without throwing.
     */
    private val inbox = Channel<RoomSignal>(Channel.UNLIMITED)

    private val media =
        RoomMedia(
            sound = RoomSound.open(runtime.ffi, runtime.devices, logger),
            camera = RoomCamera(runtime.ffi, runtime.devices, logger),
            logger = logger,
            signal = inbox::trySend,
        )
    private val snapshots =
        FfiSnapshots(media.camera.preview) { track -> RemoteVideoTrack(runtime.ffi, track, logger) }

    /**
     * receiveAsFlow splits elements among collectors, so each signal reaches only one of them.
     */
    override val signals: Flow<RoomSignal> = inbox.receiveAsFlow()
    @Volatile private var room: FfiRoom? = null

    override suspend fun open(url: String, token: String, ice: EntryIce?) {
        val fresh =
            FfiRoom.connect(
                runtime.ffi,
                FfiRoomAccess(url, token, FfiRtc.of(ice)),
            ) { signal -> signalOf(signal)?.let(inbox::trySend) }
        // The room is stored before media.join. If join throws, close can still disconnect the
        // room.
        room = fresh
        media.join(fresh, runtime.devices.chosen)
    }

    override suspend fun setMicrophone(enabled: Boolean): Boolean =
        media.setMicrophone(joined(), enabled)

    override suspend fun setCamera(enabled: Boolean): Boolean =
        media.setCamera(joined(), enabled)

    /**
     * Switches to the next camera device and returns true without checking the outcome.
     */
    override suspend fun flipCamera(): Boolean {
        runtime.devices.cycle(CallDeviceKind.Camera)
        return true
    }

    override suspend fun send(message: RoomMessage) {
        joined().send(message.topic, message.payload)
    }

    override fun snapshot(): RoomSnapshot = snapshots.of(room?.participants() ?: emptyList())

    override fun close() {
        val fresh = room
        // The room is cleared first, so any joined() call during or after close throws.
        room = null
        try {
            runBlocking {
                // A timeout makes withTimeoutOrNull return null. The elvis branch then logs only
                // if a room existed.
                withTimeoutOrNull(CLOSE_WAIT) { fresh?.disconnect() } ?: fresh?.let {
                    logger.warning("livekit_disconnect_timeout")
                }
            }
        } catch (failure: Exception) {
            logger.warning("livekit_disconnect_failed", mapOf("reason" to failure.javaClass.simpleName))
        } finally {
            media.close()
            hold.release()
            inbox.close()
        }
    }

    /**
     * error throws IllegalStateException when open has not stored a room or close has cleared it.
     */
    private fun joined(): FfiRoom =
        room ?: error("комната не подключена")

    /**
     * Событие ядра комнаты в виде [RoomSignal]. Для [FfiRoomSignal.Text] — `null`: такие события наружу
     * не уходят.
     */
    private fun signalOf(signal: FfiRoomSignal): RoomSignal? =
        when (signal) {
            FfiRoomSignal.Changed -> RoomSignal.Changed
            FfiRoomSignal.Reconnecting -> RoomSignal.Reconnecting
            FfiRoomSignal.Reconnected -> RoomSignal.Reconnected
            is FfiRoomSignal.Disconnected -> RoomSignal.Disconnected(signal.reason)
            is FfiRoomSignal.Data -> RoomSignal.Message(RoomMessage(signal.topic, signal.payload))
            is FfiRoomSignal.Text -> null
        }

    private companion object {
        /** Сколько [close] ждёт отключения от комнаты. */
        val CLOSE_WAIT = 5.seconds
    }
}
