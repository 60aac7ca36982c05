package life.lifeos.core.livekitmedia

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.livekitffi.FfiFailure
import life.lifeos.core.livekitffi.FfiRoom
import life.lifeos.core.livekitffi.FfiRoomAccess
import life.lifeos.core.livekitffi.FfiRoomSignal
import life.lifeos.core.voicemode.AgentVoiceSession
import life.lifeos.core.voicemode.VoiceRoomSignal

/**
 * Agent voice session over the LiveKit FFI room. It connects an [FfiRoom],
 * runs capture and playback through [RoomMedia], and leaves the remaining
 * [AgentVoiceSession] capabilities to the interface defaults.
 *
 * Room signals arrive from the native listener and are forwarded into an
 * unbounded queue; `signals` is that queue as a single-consumer [Flow].
 */
class FfiAgentVoiceSession internal constructor(
    private val runtime: FfiRuntime,
    private val hold: RoomAudioHold,
    private val worker: CoroutineContext,
) : AgentVoiceSession {
    private val logger = runtime.logger
    /**
     * Unbounded, so trySend from the native listener never fails for capacity; it fails only after
     * close() has closed the queue, and those signals are then dropped.
     */
    private val inbox = Channel<VoiceRoomSignal>(capacity = Channel.UNLIMITED)
    private val agents = VoiceRoomAgents()
    @Volatile private var want = false
    private val rooms = VoiceRoomSlot(::disconnect)
    private val media = AtomicReference<RoomMedia?>(null)
    override val signals: Flow<VoiceRoomSignal> = inbox.receiveAsFlow()

    override suspend fun connect(media: VoiceSessionMedia, microphone: Boolean) {
        // Stored before joining so that the latest preference, including one set during the join,
        // is the one applied after joining.
        want = microphone
        val ice = EntryIce.of(media.iceServers, media.relayOnly)
        ice?.let {
            logger.info("voice_mode_entry_ice", it.fields)
        }
        join(
            FfiRoomAccess(
                url = media.url,
                token = media.token,
                rtc = FfiRtc.of(ice),
            ),
        )
    }

    /** Connects and wires the room on the worker context; if the room cannot
     *  be joined, the freshly opened media is released again. */
    private suspend fun join(access: FfiRoomAccess) = withContext(worker) {
        val sound =
            RoomMedia(
                RoomSound.open(runtime.ffi, runtime.devices, logger),
                RoomCamera(runtime.ffi, runtime.devices, logger),
                logger,
            ) { }
        // Published before joining so that close() during the join can still release the media;
        // compareAndSet here and getAndSet in close() let only one side close it.
        media.set(sound)
        val joined =
            try {
                rooms.join {
                    FfiRoom.connect(runtime.ffi, access, setOf("lk.transcription"), ::receive)
                }
            } catch (failure: FfiFailure) {
                // The room never joined, so the media is released here.
                if (media.compareAndSet(sound, null)) sound.close()
                throw failure
            }
        sound.join(joined, runtime.devices.chosen)
        // Lists the agents already present at join; Changed signals that arrive before the room is
        // in the slot find no room and are skipped.
        refresh(joined)
        // On failure the media stays in the reference and is released by close().
        if (!sound.setMicrophone(joined, want)) {
            throw FfiFailure("microphone_unavailable", "not_live")
        }
    }

    override suspend fun setMicrophone(enabled: Boolean): Boolean {
        want = enabled
        return withContext(worker) {
            // With no room yet, only the preference is recorded and the call reports success; join
            // applies it later.
            val joined = rooms.room ?: return@withContext true
            media.get()?.setMicrophone(joined, want) ?: false
        }
    }

    override suspend fun call(method: String, payload: String): String {
        val joined = rooms.room ?: throw FfiFailure("rpc_failed", "room_closed")
        val agent =
            agents.owner() ?: throw FfiFailure("rpc_failed", "voice_agent_absent")
        return joined.performRpc(agent, method, payload)
    }

    override fun close() {
        // Disconnect waits at most CLOSE_WAIT (5 s) and never throws, so the releases below always
        // run.
        val joined = rooms.close()
        try {
            if (joined != null) runBlocking { disconnect(joined) }
        } finally {
            // getAndSet ensures the media is closed at most once, even if join's failure path
            // races with this.
            media.getAndSet(null)?.close()
            hold.release()
            inbox.close()
        }
    }

    /** Bounded wait on the room disconnect: a timeout is logged and release
     *  proceeds. Any failure is logged by its simple class name only and
     *  swallowed. */
    private suspend fun disconnect(joined: FfiRoom) {
        try {
            if (withTimeoutOrNull(CLOSE_WAIT) { joined.disconnect() } == null) {
                logger.warning("livekit_disconnect_timeout")
            }
        } catch (e: Exception) {
            logger.warning("livekit_disconnect_failed", mapOf("reason" to e.javaClass.simpleName))
        }
    }

    /** Forwards native room signals to [inbox]; membership changes re-list
     *  the agents of the current room. */
    private fun receive(signal: FfiRoomSignal) {
        when (signal) {
            FfiRoomSignal.Changed -> rooms.room?.let(::refresh)
            FfiRoomSignal.Reconnecting -> inbox.trySend(VoiceRoomSignal.Reconnecting)
            FfiRoomSignal.Reconnected -> inbox.trySend(VoiceRoomSignal.Reconnected)
            is FfiRoomSignal.Disconnected ->
                inbox.trySend(VoiceRoomSignal.Disconnected(signal.reason))
            is FfiRoomSignal.Text -> transcript(signal)
            is FfiRoomSignal.Data -> Unit
        }
    }

    private fun refresh(joined: FfiRoom) {
        agents.changes(joined.participants().filter { it.agent }).forEach(inbox::trySend)
    }

    /** Forwards a transcript stream as a segment, marking the local
     *  participant's own publications. A faulted stream is logged and
     *  still forwarded. */
    private fun transcript(signal: FfiRoomSignal.Text) {
        signal.stream.error?.let {
            logger.warning(
                "voice_mode_transcript_failed",
                mapOf("code" to "native_stream_failed"),
            )
        }
        // The set is empty when there is no room or no local participant, so no segment is marked
        // as own.
        val own =
            rooms.room?.participants()?.firstOrNull { it.local }
                ?.publications?.map { it.sid }?.toSet()
                ?: emptySet()
        inbox.trySend(
            VoiceRoomSignal.Transcript(VoiceTranscripts.segment(signal.stream, own)),
        )
    }

    private companion object {
        // Upper bound on the wait for the room disconnect.
        private val CLOSE_WAIT = 5.toDuration(DurationUnit.SECONDS)
    }
}
