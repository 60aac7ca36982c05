/*
 * Runs a desktop WebRTC call with the dev.onvoid library as a CallMediaEngine. prepare builds the
 * factory, peer connection and local audio and video on DesktopWebRtc.worker, then keeps applying
 * device choices from kit.devices. Offer, answer and candidate calls go through the SdpSteps kept
 * in EngineResources, so they need prepare to have succeeded first. Microphone and camera changes
 * update a shared CallStateMessage that StateLink sends to the peer. close runs once: it cancels
 * the scope, clears the published tracks and runs Teardown, and released() waits until that
 * finishes.
 */
package life.lifeos.core.callmedia

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCRtpTransceiver
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.media.video.VideoTrack
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.calls.CallMediaEngine
import life.lifeos.core.calls.CallMediaEvent
import life.lifeos.core.calls.CallMediaFailure
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.calls.CallStateMessage
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallSignalIceCandidate
import life.lifeos.core.observability.Logger

class DesktopCallEngine(
  private val tracks: CallVideoTracks,
  private val kit: DesktopCallKit,
  private val logger: Logger,
) : CallMediaEngine {
  /**
   * SupervisorJob keeps one failed launch from cancelling the others. close cancels the whole
   * scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  /**
   * The channel has no capacity limit, so emit never fails for lack of space while the channel is
   * open.
   */
  private val outbox = Channel<CallMediaEvent>(Channel.UNLIMITED)
  private val closed = AtomicBoolean(false)
  /**
   * Completed only after Teardown finishes, and released() suspends on it.
   */
  private val release = CompletableDeferred<Unit>()
  private val resources = EngineResources()
  internal val camera = CameraControl(kit.devices, logger)
  private val stateLink = StateLink(resources, logger)
  @Volatile
  private var audioHold: CallAudioHold? = null
  /**
   * Starts with the mic on and the camera off. Each change copies this value and passes it to
   * sendState.
   */
  private var state = CallStateMessage(mic = true, camera = false)

  /**
   * receiveAsFlow delivers each event once, so several collectors would split the events between
   * them.
   */
  override val events: Flow<CallMediaEvent> = outbox.receiveAsFlow()

  override fun blocker(): CallMediaFailure? =
    CallMediaFailure.MicrophoneUnavailable.takeUnless { kit.devices.available(CallDeviceKind.Microphone) }

  override suspend fun prepare(ice: CallIce, video: Boolean) {
    // Fails fast with the blocker before any native work starts.
    blocker()?.let { throw it }
    withContext(DesktopWebRtc.worker) { build(ice, video) }
    // This collector lives until close cancels the scope. Each device choice is applied on the
    // worker.
    scope.launch {
      kit.devices.chosen.collect { chosen -> withContext(DesktopWebRtc.worker) { useDevices(chosen) } }
    }
  }

  override suspend fun makeOffer(): String? = offer(iceRestart = false)

  /**
   * Returns null when there is no connection, while makeOffer throws Negotiation("no_connection")
   * through negotiation().
   */
  override suspend fun restartOffer(): String? = resources.steps?.let { offer(iceRestart = true) }

  override suspend fun answer(offer: String): String? {
    val steps = negotiation()
    steps.setRemote(RTCSessionDescription(RTCSdpType.OFFER, offer))
    val answer = steps.createAnswer()
    steps.setLocal(answer)
    return answer.sdp
  }

  override suspend fun accept(answer: String) {
    negotiation().setRemote(RTCSessionDescription(RTCSdpType.ANSWER, answer))
  }

  /**
   * A candidate that arrives before prepare is dropped silently.
   */
  override suspend fun addRemote(candidate: CallSignalIceCandidate) {
    resources.steps?.addCandidate(
      RTCIceCandidate(IceForms.mid(candidate), IceForms.lineIndex(candidate), candidate.candidate),
    )
  }

  override fun setMicrophone(enabled: Boolean) {
    resources.localAudio?.track?.setEnabled(enabled)
    // The state is recorded and sent even when there is no local audio track yet.
    state = state.copy(mic = enabled)
    sendState()
  }

  // The camera is applied on the WebRTC worker; if a requested camera fails to start there,
  // it is reported as lost.
  override fun setCamera(enabled: Boolean): Boolean {
    // Before prepare there is no local video, so this returns false and changes nothing.
    val video = resources.localVideo ?: return false
    val capture = if (enabled) camera.setup() else null
    // The UI and peer state follow setup at once. The real start happens later on the worker.
    applyCamera(video, on = capture != null)
    scope.launch {
      val started = withContext(DesktopWebRtc.worker) { camera.apply(video, capture) }
      if (capture != null && !started) cameraLost(video)
    }
    // Reports whether setup gave a capture, not whether the worker later started it.
    return capture != null
  }

  override fun switchCamera() {
    kit.devices.cycle(CallDeviceKind.Camera)
  }

  override fun setSpeaker(enabled: Boolean) {
    kit.audio.setSpeaker(enabled)
  }

  override fun close() {
    if (!closed.compareAndSet(false, true)) return
    scope.cancel()
    tracks.localTrack.value = null
    tracks.remoteTrack.value = null
    outbox.close()
    // The audio hold release is passed in so it runs as part of releasing the resources.
    val steps = resources.releaseSteps { audioHold?.release() }
    // Completion of the Teardown job signals released() waiters.
    DesktopWebRtc.release { Teardown.run(logger, steps) }.invokeOnCompletion { release.complete(Unit) }
  }

  override suspend fun released() = release.await()

  private fun build(ice: CallIce, video: Boolean) {
    // Stored before the factory is built so close can release it if a later step throws.
    audioHold = kit.audio.activate(video, ::emit)
    val sound = CallSound.open(kit.devices.current(), kit.layer, logger, kit.devices::applied)
      .also { resources.sound = it }
    // VM errors propagate; any other native failure becomes a failed outcome.
    val factoryOutcome = try {
      Result.success(PeerConnectionFactory(sound.module))
    } catch (failure: VirtualMachineError) {
      throw failure
    } catch (failure: Exception) {
      Result.failure(failure)
    } catch (failure: Error) {
      Result.failure(failure)
    }
    // Kept in resources before the connection is created, so Teardown can free it if that step
    // fails.
    val factory = factoryOutcome
      .getOrElse { failure ->
        logger.error("call_peer_factory_failed", failure)
        // The cause is only logged, and callers see just the stage name.
        throw CallMediaFailure.Negotiation("peer_connection_factory")
      }.also { resources.factory = it }
    val connectionOutcome = try {
      Result.success(
        factory.createPeerConnection(
          PeerConnectionSetup.configuration(ice),
          PeerConnectionEvents(::emit, ::received),
        ),
      )
    } catch (failure: VirtualMachineError) {
      throw failure
    } catch (failure: Exception) {
      Result.failure(failure)
    } catch (failure: Error) {
      Result.failure(failure)
    }
    val connection = connectionOutcome.getOrElse { failure ->
      logger.warning("call_peer_connection_failed", mapOf("reason" to (failure.message ?: "")))
      throw CallMediaFailure.Negotiation("peer_connection")
    }
    resources.connection = connection
    // Set only after the connection exists, so a failed build leaves negotiation() throwing.
    resources.steps = SdpSteps(connection, logger)
    addMedia(factory, connection, video)
    // The opened callback sends the current state on the main scope once the link opens.
    stateLink.open(connection, opened = { scope.launch { sendState() } }, emit = ::emit)
  }

  private fun negotiation(): SdpSteps = resources.steps ?: throw CallMediaFailure.Negotiation("no_connection")

  private suspend fun offer(iceRestart: Boolean): String {
    val steps = negotiation()
    val offer = steps.createOffer(iceRestart)
    steps.setLocal(offer)
    return offer.sdp
  }

  private fun addMedia(factory: PeerConnectionFactory, connection: RTCPeerConnection, capture: Boolean) {
    val audio = LocalAudio(factory).also { resources.localAudio = it }
    resources.sending(PeerConnectionSetup.send(connection, audio.track))
    val video = LocalVideo(factory, logger).also { resources.localVideo = it }
    // The video track is always added, so setCamera can enable it later even for an audio-only
    // start.
    resources.sending(PeerConnectionSetup.send(connection, video.track))
    val setup = if (capture) camera.setup() else null
    // A video call whose camera can't start still connects — advertised off + a visible reason.
    val live = setup != null && video.start(setup)
    if (capture && !live) emit(CallMediaEvent.Notice(CallNotice.CameraUnavailable))
    tracks.frontCamera.value = true
    // Example: a video call whose setup returns null gives live=false. That emits
    // CameraUnavailable, disables the track and sends camera=false.
    applyCamera(video, on = live)
  }

  private fun applyCamera(video: LocalVideo, on: Boolean) {
    video.track.setEnabled(on)
    // The local preview is cleared whenever the camera is off.
    tracks.localTrack.value = if (on) video.feed else null
    state = state.copy(camera = on)
    sendState()
  }

  internal fun cameraLost(video: LocalVideo) {
    applyCamera(video, on = false)
    emit(CallMediaEvent.Notice(CallNotice.CameraFailed))
  }

  internal fun useDevices(chosen: ChosenDevices) {
    // Runs on the worker from the collector in prepare. When follow returns false, cameraLost is
    // moved onto the main scope.
    resources.sound?.use(chosen, kit.devices::applied)
    val video = resources.localVideo ?: return
    if (!camera.follow(video, chosen.camera)) scope.launch { cameraLost(video) }
  }

  internal fun sendState() = stateLink.send(state)

  internal fun emit(event: CallMediaEvent) {
    // The trySend result is ignored, so events emitted after close are dropped.
    outbox.trySend(event)
  }

  // The receiver wrapper is disposed once its track is read; EngineResources.receiving decides
  // whether a remote feed is published.
  internal fun received(transceiver: RTCRtpTransceiver) {
    val receiver = transceiver.receiver
    val video = try {
      receiver.track as? VideoTrack
    } finally {
      // The finally block disposes the receiver even if reading its track throws.
      receiver.dispose()
    }
    // A null result from receiving means nothing is published.
    val feed = resources.receiving(transceiver) { video?.let { WebRtcVideoFeed(it, logger) } } ?: return
    // The remote track is published on the main scope.
    scope.launch { tracks.remoteTrack.value = feed }
  }
}
