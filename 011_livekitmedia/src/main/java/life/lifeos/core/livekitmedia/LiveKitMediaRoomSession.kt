/*
 * Adapts a LiveKit room, reached through RoomSessionPorts, to the MediaRoomSession contract.
 * prepare checks microphone access and creates the RoomLink; connect then collects the link's
 * signals, opens it, runs initial publishing and refreshes state. Room and device state live in
 * MutableStateFlows, which refresh rewrites from link snapshots under a mutex; signals and device
 * operations both end in refresh. Calls run as children of one SupervisorJob, so leave cancels
 * them together, while closing the link runs in a separate scope that leave does not cancel.
 */
package life.lifeos.core.livekitmedia

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.groupcalls.LocalDevices
import life.lifeos.core.groupcalls.MediaRoomConnection
import life.lifeos.core.groupcalls.MediaRoomEvent
import life.lifeos.core.groupcalls.MediaRoomFailure
import life.lifeos.core.groupcalls.MediaRoomSession
import life.lifeos.core.groupcalls.MediaRoomState
import life.lifeos.core.observability.Logger

/**
 * [MediaRoomSession] над LiveKit: связывает ядро с комнатой через
 * [RoomSessionPorts]; корутины работают на внедрённом [worker].
 */
public class LiveKitMediaRoomSession internal constructor(
    private val ports: RoomSessionPorts,
    private val logger: Logger,
    private val worker: CoroutineDispatcher,
) : MediaRoomSession {

    /**
     * Failures in launched coroutines are only logged, and under the SupervisorJob one failed
     * child does not cancel its siblings.
     */
    private val failures = CoroutineExceptionHandler { _, cause ->
        logger.error("livekit_task_failed", cause)
    }

    private val work = SupervisorJob()
    private val scope = CoroutineScope(work + worker + failures)
    /**
     * This scope has its own SupervisorJob, so work.cancel() in leave does not stop a close
     * already launched here.
     */
    private val closing = CoroutineScope(SupervisorJob() + worker + failures)

    private val roomState = MutableStateFlow(MediaRoomState())
    private val localDevices = MutableStateFlow(LocalDevices())
    private val sessionEvents = SessionEvents()
    private val registration = TrackRegistration(ports.tracks)
    private val publishing = InitialPublishing(logger, sessionEvents)
    private val inbox = RoomMessages()

    /**
     * Null before prepare and after leave; getAndSet(null) lets exactly one of leave or adopt take
     * the link and close it.
     */
    private val link = AtomicReference<RoomLink?>(null)
    /**
     * Set once by leave's compareAndSet, so later leave calls return at once.
     */
    private val left = AtomicBoolean(false)
    private val refreshLock = Mutex()

    /**
     * Becomes true only after open returns; send, device operations and connection updates depend
     * on it.
     */
    @Volatile private var joined = false

    /**
     * Until initial publishing has set localDevices, refresh leaves device state alone so
     * publishing's result is not overwritten.
     */
    @Volatile private var published = false

    override val room: StateFlow<MediaRoomState> = roomState.asStateFlow()

    override val devices: StateFlow<LocalDevices> = localDevices.asStateFlow()

    override val events: Flow<MediaRoomEvent> = sessionEvents.flow

    /** Сообщения участников комнаты. */
    public val messages: Flow<RoomMessage> = inbox.flow

    override suspend fun prepare(media: CallMedia): LocalDevices = aborting {
        // prepare may succeed only once; a second call fails inside the async task and the error
        // reaches the caller through await.
        check(link.get() == null) { "prepare уже вызван" }
        if (!ports.devices.microphonePresent()) throw MediaRoomFailure.MicrophoneMissing
        if (!ports.devices.microphoneGranted()) throw MediaRoomFailure.MicrophoneDenied
        val withVideo = media == CallMedia.Video
        // The link is adopted before cameras are counted, so a leave that raced with create closes
        // it here instead of leaking it.
        adopt(create(withVideo))

        val cameras = ports.devices.cameraCount()
        LocalDevices(
            microphoneEnabled = true,
            cameraEnabled = withVideo && cameras > 0 && ports.devices.cameraGranted(),
            cameras = cameras,
        ).also { localDevices.value = it }
    }

    override suspend fun connect(access: MediaServerAccess) {
        aborting {
            val opened = link.get() ?: error("connect до prepare")
            // UNDISPATCHED starts collecting in the calling thread, so the collector is subscribed
            // before open is called.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                opened.signals.collect { handle(opened, it) }
            }
            // When EntryIce.of returns null nothing is logged and open receives null.
            val ice = EntryIce.of(access.iceServers, access.relayOnly)
            ice?.let { logger.info("livekit_entry_ice", it.fields) }
            // A URL ending in '/' is passed without it.
            opened.open(access.url.trimEnd('/'), access.token, ice)
            joined = true
            roomState.update { it.copy(connection = MediaRoomConnection.Connected) }
            localDevices.value = publishing.run(opened, localDevices.value)
            published = true
            refresh(opened)
        }
    }

    override suspend fun setMicrophone(enabled: Boolean) {
        operate { it.setMicrophone(enabled) }
    }

    override suspend fun setCamera(enabled: Boolean) {
        operate { it.setCamera(enabled) }
    }

    override suspend fun switchCamera() {
        operate { it.flipCamera() }
    }

    /** Шлёт сообщение в подключённую комнату. */
    public suspend fun send(message: RoomMessage) {
        joinedLink().send(message)
    }

    /** Выключает микрофон и камеру, если они больше не разрешены. */
    public fun restrict(microphone: Boolean, camera: Boolean) {
        // Flags can only be turned off: a false argument clears the flag, a true argument keeps
        // its current value.
        localDevices.update {
            it.copy(microphoneEnabled = it.microphoneEnabled && microphone, cameraEnabled = it.cameraEnabled && camera)
        }
    }

    override fun leave() {
        if (!left.compareAndSet(false, true)) return
        sessionEvents.leave()
        // Cancelling work stops the signal collector and any running prepare or connect.
        work.cancel()
        registration.clear()
        link.getAndSet(null)?.let(::closeLater)
    }

    /**
     * Выполняет блок отдельной задачей в [scope]: выход ([leave]) её
     * отменяет, а отмена вызывающего отменяет и саму задачу.
     */
    private suspend fun <T> aborting(block: suspend () -> T): T {
        // Running the block in scope ties it to work, so leave cancels it; await rethrows its
        // failure to the caller.
        val running = scope.async { block() }
        return try {
            running.await()
        } catch (cancellation: CancellationException) {
            // The caller's cancellation is passed on, so the task stops too.
            running.cancel(cancellation)
            throw cancellation
        }
    }

    /**
     * Both ordinary exceptions and LinkageError from creating the room become
     * MicrophoneUnavailable after logging.
     */
    private fun create(video: Boolean): RoomLink = try {
        ports.links.open(video)
    } catch (failure: Exception) {
        refuse(failure)
    } catch (failure: LinkageError) {
        refuse(failure)
    }

    private fun refuse(failure: Throwable): Nothing {
        logger.error("livekit_room_create_failed", failure)
        throw MediaRoomFailure.MicrophoneUnavailable
    }

    /** Запоминает созданную комнату; если уже вышли, сразу закрывает её. */
    private fun adopt(created: RoomLink) {
        // The link is stored before left is read: if leave ran first it found null, so the link is
        // closed here instead.
        link.set(created)
        if (left.get()) {
            link.getAndSet(null)?.let(::closeLater)
            throw CancellationException("сессия закрыта до создания комнаты")
        }
    }

    // Закрытие идёт в отдельной области [closing], поэтому выход его не ждёт.
    private fun closeLater(opened: RoomLink) {
        closing.launch {
            try {
                opened.close()
            } catch (failure: Exception) {
                logger.warning("livekit_room_close_failed", mapOf("reason" to failure.javaClass.simpleName))
            }
        }
    }

    private fun joinedLink(): RoomLink =
        checkNotNull(link.get()?.takeIf { joined }) { "комната не подключена" }

    private suspend fun operate(action: suspend (RoomLink) -> Boolean) {
        val opened = joinedLink()
        // A false result throws DeviceRefused and skips the refresh.
        if (!action(opened)) throw DeviceRefused
        refresh(opened)
    }

    internal suspend fun handle(opened: RoomLink, signal: RoomSignal) {
        when (signal) {
            RoomSignal.Changed -> refresh(opened)
            RoomSignal.Reconnecting -> connection(MediaRoomConnection.Reconnecting)
            // Connected is set before refresh so the snapshot is applied to a connected room
            // state.
            RoomSignal.Reconnected -> {
                connection(MediaRoomConnection.Connected)
                refresh(opened)
            }
            is RoomSignal.Problem -> sessionEvents.notice(signal.notice)
            is RoomSignal.Disconnected -> disconnected(signal.reason)
            is RoomSignal.Message -> inbox.deliver(signal.message)
        }
    }

    private fun connection(state: MediaRoomConnection) {
        // Reconnection signals before join are ignored, so the connection shown stays as it was
        // until connect sets Connected.
        if (joined) roomState.update { it.copy(connection = state) }
    }

    private fun disconnected(reason: String) {
        // A disconnect reported after leave is ignored.
        if (left.get()) return
        val end = EndReasons.of(reason)
        logger.info(
            "livekit_room_disconnected",
            mapOf("reason" to reason.lowercase(), "end" to end.name.lowercase()),
        )
        // Registration is cleared only when end reports true.
        if (sessionEvents.end(end)) registration.clear()
    }

    // Перечитывает снимок комнаты под [refreshLock] и переносит его в состояние.
    private suspend fun refresh(opened: RoomLink) {
        refreshLock.withLock {
            // Returning inside withLock still releases the mutex, so a refresh after leave changes
            // nothing.
            if (left.get()) return
            val snapshot = try {
                opened.snapshot()
            } catch (failure: Exception) {
                logger.warning("livekit_snapshot_failed", mapOf("reason" to failure.javaClass.simpleName))
                // A failed snapshot leaves the previous state in place.
                return
            }
            // Track registration is synced to the snapshot's participants before they are
            // published in roomState.
            registration.sync(snapshot.participants)
            roomState.update { it.copy(participants = snapshot.participants) }
            if (published) localDevices.update { snapshot.applyTo(it) }
        }
    }
}
