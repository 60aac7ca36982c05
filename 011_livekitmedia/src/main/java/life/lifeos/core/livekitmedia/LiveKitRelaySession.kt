/*
 * Bridges a media room session to the relay call contract, turning room and audio flows into relay
 * events on one unlimited outbox. `connect` starts the collecting pumps before joining the room,
 * but starts the state sender and the device worker only after the join succeeds, so device
 * requests queued earlier wait until then. Outgoing call-state passes through a conflated channel
 * and device requests through an unlimited one, and each is consumed one at a time. `leave` runs
 * once: it cancels every coroutine, closes the channels and leaves the room.
 */
package life.lifeos.core.livekitmedia

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.calls.CallStateMessage
import life.lifeos.core.calls.RelayDevices
import life.lifeos.core.calls.RelayMediaEvent
import life.lifeos.core.calls.RelayMediaSession
import life.lifeos.core.calls.RelayVideo
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.groupcalls.MediaRoomConnection
import life.lifeos.core.groupcalls.MediaRoomEvent
import life.lifeos.core.groupcalls.MediaRoomFailure
import life.lifeos.core.observability.Logger

/**
 * Adapts the group `LiveKitMediaRoomSession` to the relay room: a second
 * participant is a reachable peer, the `call-state` data message carries the
 * call-state protocol, the group's LiveKit failure/notice vocabulary is
 * translated to relay notices, and route changes arrive through [RelayAudio]
 * (an audio interruption emits `MicrophoneInterrupted`).
 *
 * Callbacks are funneled onto [worker]; a crash in any handling step is
 * reported to the logger and never escapes a callback.
 */
internal class LiveKitRelaySession(
    private val room: LiveKitMediaRoomSession,
    private val audio: RelayAudio,
    logger: Logger,
    private val worker: CoroutineDispatcher,
) : RelayMediaSession {
  private val logger = logger.child("livekit_relay")

  /**
   * The scope's `SupervisorJob` means a pump that crashes is only logged here and does not cancel
   * its sibling pumps.
   */
  private val failures = CoroutineExceptionHandler { _, failure ->
    this.logger.error("relay_task_failed", failure)
  }
  private val scope = CoroutineScope(SupervisorJob() + worker + failures)
  private val outbox = Channel<RelayMediaEvent>(Channel.UNLIMITED)
  /**
   * Conflated, so several snapshots published before the sender runs collapse into one; for
   * example, microphone off then on sends a single message with the microphone on.
   */
  private val states = Channel<CallStateMessage>(Channel.CONFLATED)
  private val operations = Channel<RelayDeviceOperation>(Channel.UNLIMITED)
  private val left = AtomicBoolean(false)
  private val audible = AtomicBoolean(false)
  /**
   * A null value means no speaker choice has been made yet.
   */
  private val speaker = AtomicReference<Boolean?>(null)
  /**
   * These fields are read and written only from code running under `worker`, inside `connect` or
   * the scope's coroutines.
   */
  private var peerId: String? = null
  private var reachable = false
  private var heard = false
  private var video = RelayVideo.None

  override val events: Flow<RelayMediaEvent> = outbox.receiveAsFlow()

  override suspend fun connect(access: MediaServerAccess, devices: RelayDevices) {
    withContext(worker) {
      // A `leave` that comes before `connect` makes `connect` fail without touching the room.
      if (left.get()) throw CancellationException("relay_left")
      startPumps()
      try {
        room.prepare(devices.media)
      } catch (failure: MediaRoomFailure) {
        throw RelayMapping.failure(failure)
      }
      try {
        room.restrict(devices.microphone, devices.camera)
        room.connect(access)
      } catch (failure: MediaRoomFailure) {
        throw RelayMapping.failure(failure)
      }
      // `leave` may run while the room connects; that already left the room, so `connect` stops
      // here instead of starting the workers.
      if (left.get()) throw CancellationException("relay_left")
      // `compareAndSet` lets an earlier `setSpeaker` call take precedence over the device default.
      speaker.compareAndSet(null, devices.speaker)
      // Set before the speaker is applied, so a later `setSpeaker` call goes straight to the audio
      // route.
      audible.set(true)
      speaker.get()?.let { audio.setSpeaker(it) }
      startWorkers()
      // The initial state and peer check run here because the flows may not change again after
      // connecting.
      publishState()
      refresh()
    }
  }

  override fun setMicrophone(enabled: Boolean) =
      queue(RelayDeviceOperation.Microphone(enabled))

  override fun setCamera(enabled: Boolean) = queue(RelayDeviceOperation.Camera(enabled))

  override fun switchCamera() = queue(RelayDeviceOperation.SwitchCamera)

  // An early request is retained and applied once the room is connected.
  override fun setSpeaker(enabled: Boolean) {
    speaker.set(enabled)
    // Before `connect`, the request is only stored in `speaker`.
    if (audible.get() && !left.get()) audio.setSpeaker(enabled)
  }

  override fun leave() {
    // Only the first call proceeds, so repeated calls are harmless.
    if (!left.compareAndSet(false, true)) return
    // Cancelling first stops the pumps before the channels they write to are closed.
    scope.cancel()
    states.close()
    operations.close()
    room.leave()
    // Closing the outbox completes the `events` flow for its collectors.
    outbox.close()
  }

  private fun queue(operation: RelayDeviceOperation) {
    if (!left.get()) operations.trySend(operation)
  }

  private fun emit(event: RelayMediaEvent) {
    // Once the outbox is closed, by `Ended` or by `leave`, later events are dropped.
    outbox.trySend(event)
  }

  private fun startPumps() {
    scope.launch { room.events.collect { handle(it) } }
    scope.launch { room.room.collect { refresh() } }
    scope.launch {
      room.devices.collect {
        publishState()
        refreshVideo()
      }
    }
    scope.launch { room.messages.collect { received(it) } }
    scope.launch { audio.route.collect { it?.let { route -> emit(RelayMediaEvent.Route(route)) } } }
    scope.launch { audio.interrupted.collect { if (it) emit(RelayMediaEvent.Notice(CallNotice.MicrophoneInterrupted)) } }
  }

  private fun startWorkers() {
    scope.launch { for (state in states) send(state) }
    scope.launch { for (operation in operations) perform(operation) }
  }

  private fun handle(event: MediaRoomEvent) {
    when (event) {
      is MediaRoomEvent.Notice ->
          RelayMapping.notice(event.notice)?.let { emit(RelayMediaEvent.Notice(it)) }
              ?: logger.warning("relay_notice_ignored", mapOf("reason" to event.notice.raw))
      is MediaRoomEvent.Ended -> {
        val end = RelayMapping.end(event.end)
        logger.info("relay_room_ended", mapOf("state" to end.raw))
        emit(RelayMediaEvent.Ended(end))
        // The pumps keep running until `leave`, but their events are no longer delivered.
        outbox.close()
      }
    }
  }

  private fun refresh() {
    if (left.get()) return
    refreshVideo()
    val state = room.room.value
    // Only the first remote participant counts as the peer.
    val peer = state.participants.firstOrNull { !it.isLocal }
    val nowReachable = peer != null && state.connection == MediaRoomConnection.Connected
    val arrived = peer != null && peer.id != peerId
    peerId = peer?.id
    // When a peer appears while connected, state is published and `PeerReachable(true)` is
    // emitted. If a different peer replaces it, only state is republished. If the peer goes away,
    // `heard` is cleared so that its next message is answered again.
    if (nowReachable != reachable) {
      reachable = nowReachable
      if (nowReachable) publishState() else heard = false
      emit(RelayMediaEvent.PeerReachable(nowReachable))
    } else if (arrived) {
      publishState()
    }
  }

  // Publish on change only.
  private fun refreshVideo() {
    // The new value is compared with the last emitted value, so device or participant updates that
    // leave the video unchanged emit nothing.
    val next = RelayMapping.video(room.room.value.participants, room.devices.value.mirrored)
    if (next == video) return
    video = next
    emit(RelayMediaEvent.Video(next))
  }

  private fun received(message: RoomMessage) {
    if (message.topic != "call-state") return
    val parsed = CallStateMessage.parse(message.payload)
    if (parsed == null) {
      logger.warning("call_state_malformed", mapOf("reason" to "unreadable"))
      return
    }
    // First state heard from the peer: answer with our own.
    if (!heard) publishState()
    heard = true
    emit(RelayMediaEvent.RemoteState(parsed))
  }

  private fun publishState() {
    val devices = room.devices.value
    states.trySend(
        CallStateMessage(devices.microphoneEnabled, devices.cameraEnabled, devices.screenSharing))
  }

  private suspend fun send(state: CallStateMessage) {
    try {
      room.send(RoomMessage("call-state", state.encoded()))
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      if (!left.get()) logger.warning("call_state_send_failed", mapOf("reason" to e.javaClass.simpleName))
    }
  }

  // A failed device operation does not end the call; it is logged and
  // reported as the operation's notice.
  private suspend fun perform(operation: RelayDeviceOperation) {
    try {
      operation.run(room)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      // Failures caused by `leave` tearing down the room are ignored silently.
      if (left.get()) return
      logger.warning("relay_device_failed", mapOf("kind" to operation.kind, "reason" to e.javaClass.simpleName))
      emit(RelayMediaEvent.Notice(operation.notice))
    }
  }
}
