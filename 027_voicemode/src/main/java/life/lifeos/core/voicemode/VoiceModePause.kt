/*
 * Keeps a shared set of pause reasons (holds) in step with the microphone, the published Live
 * state and the agent. pause and resume change holds, reapply the microphone, and then act only if
 * the same attempt and room are still current. They publish holds into the state and send a pause
 * RPC for the first reason or a resume RPC once none is shown. System interruptions and audio
 * reclaim go through the same pair and set holds.lasting first. RPCs end in delivered, which logs
 * failures and returns false, while cancellation still propagates.
 */
package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.VoiceModePauseReason
import life.lifeos.core.contracts.VoiceSessionEndReason

/** Adds one pause reason and asks the agent to pause when the live session was not paused yet. */
internal suspend fun VoiceModeCenter.pause(reason: VoiceModePauseReason) {
  if (!holds.add(reason)) return
  val mine = attempt
  val opened = room
  applyMicrophone()
  // applyMicrophone suspends, so an identity check catches a new attempt or room made meanwhile
  // and stops this stale call from touching it.
  if (mine !== attempt || room !== opened) return
  val live = mutable.value as? VoiceModeState.Live ?: return
  showHolds()
  // live was read before showHolds, so paused here reflects the earlier reasons and only the first
  // one sends the RPC.
  if (live.paused != null) return
  call(VoiceModeRpc.pause(reason))
}

/** Removes one pause reason and asks the agent to resume once no reason is left. */
internal suspend fun VoiceModeCenter.resume(reason: VoiceModePauseReason) {
  if (!holds.remove(reason)) return
  val mine = attempt
  val opened = room
  applyMicrophone()
  if (mine !== attempt || room !== opened) return
  val live = mutable.value as? VoiceModeState.Live ?: return
  showHolds()
  if (live.paused == null || holds.shown() != null) return
  call(VoiceModeRpc.resume())
}

private fun VoiceModeCenter.showHolds() {
  update {
    it.copy(
      paused = holds.shown(), resumable = holds.resumable,
    )
  }
}

/** Pauses when a system interruption begins and resumes when it ends. */
internal suspend fun VoiceModeCenter.interrupted(signal: VoiceRoomSignal.SystemInterruption) {
  if (!signal.began) {
    // lasting is cleared before resume, so the state that resume publishes already sees the new
    // value.
    holds.lasting = false
    resume(VoiceModePauseReason.SystemInterruption)
    return
  }
  val mine = attempt
  holds.lasting = signal.lasting
  pause(VoiceModePauseReason.SystemInterruption)
  // pause returns early when SystemInterruption is already held, so this republishes the updated
  // lasting value anyway.
  if (mine === attempt) showHolds()
}

internal suspend fun VoiceModeCenter.reclaimAudio(): Boolean {
  val state = mutable.value as? VoiceModeState.Live ?: return false
  val opened = room ?: return false
  val mine = attempt
  if (!state.resumable) return true
  if (!opened.reclaimAudio()) {
    logger.warning("voice_mode_audio_reclaim_refused", mapOf("session" to state.sessionId))
    return false
  }
  if (mine !== attempt || room !== opened) return false
  logger.info("voice_mode_audio_reclaimed", mapOf("session" to state.sessionId))
  holds.lasting = false
  resume(VoiceModePauseReason.SystemInterruption)
  return true
}

internal fun VoiceModeCenter.ownerChanged() {
  val state = mutable.value as? VoiceModeState.Live ?: return
  // Resends the currently shown reason, launched in a coroutine because this function cannot
  // suspend.
  state.paused?.let { rpc(VoiceModeRpc.pause(it)) }
}

internal fun VoiceModeCenter.microphoneWanted(): Boolean = !userMuted && holds.shown() == null

internal suspend fun VoiceModeCenter.applyMicrophone() {
  if (!mutable.value.isActive) return
  val wanted = microphoneWanted()
  // A connecting room takes priority, and an established room is used only while no recovery runs.
  val opened = connecting ?: room?.takeIf { recovering == null } ?: return
  val mine = attempt
  val applied = try {
    opened.setMicrophone(wanted)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    logger.warning("voice_mode_microphone_failed", mapOf("reason" to error.javaClass.simpleName))
    // Ends the session only if the same room and attempt are still current.
    if (room === opened && mine === attempt) finish(VoiceSessionEndReason.MediaFailed)
    return
  }
  // Only an explicit false counts as a refusal.
  if (applied == false) {
    logger.warning("voice_mode_microphone_refused")
    if (room === opened && mine === attempt) finish(VoiceSessionEndReason.MediaFailed)
  }
}

internal fun VoiceModeCenter.rpc(request: VoiceModeRpc) {
  runtime.scope.launch { call(request) }
}

internal suspend fun VoiceModeCenter.call(request: VoiceModeRpc) {
  // The Boolean is dropped because delivered already logs any failure.
  delivered(request)
}

internal suspend fun VoiceModeCenter.delivered(request: VoiceModeRpc): Boolean {
  val opened = room ?: return false
  try {
    opened.call(request.method, request.payload)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    logger.warning(
      "voice_mode_rpc_failed",
      mapOf("method" to request.method, "reason" to error.javaClass.simpleName),
    )
    return false
  }
  return true
}
