package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import life.lifeos.core.glasses.GlassesException
import life.lifeos.core.glasses.GlassesFailure

/**
 * True when grounding through the user's glasses is actually possible:
 * we see at all, and the glasses camera reports itself ready.
 */
val VoiceModeCenter.offersGlasses: Boolean
  get() = sees.value && glasses?.state?.value?.cameraReady == true

/**
 * Toggles grounding through the glasses camera instead of the phone
 * camera. They are ONE source — turning the glasses on switches the
 * phone camera off first.
 */
fun VoiceModeCenter.toggleGlasses(): Job =
  sightStep { live, it ->
    reportGlasses(VoiceGlassesReport.Event.Toggle)
    when {
      live.sight.glasses -> glassesStopped(it)
      !live.sight.sees -> Unit // glasses without the eye cannot stream
      else -> {
        if (live.sight.cameraWanted) {
          // One source: drop the phone camera first, then stream.
          updateSight { s -> s.cameraOff() }
          attempt("voice_mode_camera_failed") { it.setCamera(false) }
        }
        glassesStarted(it)
      }
    }
  }

internal suspend fun VoiceModeCenter.glassesStarted(opened: AgentVoiceSession) {
  val link = glasses ?: return
  // The unexpected exception, if any, that made the attach fail.
  var error: Throwable? = null
  // Cancellation is rethrown, never treated as a refusal.
  val failure: GlassesFailure? =
    try {
      val frames = link.camera.start()
      // Set before the room check so stopGlassesCamera below actually stops the stream; it does
      // nothing while this flag is false.
      glassesStreaming = true
      // The session may have changed while the stream was starting —
      // don't attach the stream to a session that is no longer the room.
      if (room != opened) {
        stopGlassesCamera()
        // Returns without touching sight state, which belongs to the current room.
        return
      }
      if (opened.setGlasses(frames) == true) null else GlassesFailure.Unavailable
    } catch (cancelled: CancellationException) {
      throw cancelled
    } catch (refused: GlassesException) {
      refused.failure
    } catch (failed: Exception) {
      logger.warning("voice_mode_glasses_failed", mapOf("reason" to failed.javaClass.simpleName))
      error = failed
      GlassesFailure.Unavailable
    }
  // Attaching failed: make sure no stream is left running.
  if (failure != null) stopGlassesCamera()
  // The stream is stopped above even for a stale session; only the report and sight update are
  // skipped.
  if (room != opened) return
  if (failure != null) {
    // Report why: the failure itself, or the exception behind it.
    logger.warning("voice_mode_glasses_refused", mapOf("reason" to failure.name))
    // Either the failure or the exception is passed, never both.
    reportGlasses(VoiceGlassesReport.Event.Failed, if (error == null) failure else null, error)
  }
  updateSight { s -> s.copy(glasses = failure == null, glassesFailure = failure) }
}

internal suspend fun VoiceModeCenter.glassesStopped(opened: AgentVoiceSession) {
  updateSight { s -> s.glassesOff() }
  stopGlassesCamera()
  attempt("voice_mode_glasses_failed") { opened.setGlasses(null) }
}

/** Restarts the glasses stream on a new session. */
internal suspend fun VoiceModeCenter.glassesRestarted(next: AgentVoiceSession) {
  // Stop the old stream first, since glassesStarted starts a new one.
  stopGlassesCamera()
  glassesStarted(next)
}

/** The glasses camera ended on its own. */
internal fun VoiceModeCenter.glassesEnded(opened: AgentVoiceSession) {
  // A stale session, or a stream already stopped here, is not reported as ended.
  if (room != opened || !glassesStreaming) return
  val reason = glasses?.camera?.endReason ?: GlassesFailure.StreamStopped
  glassesStreaming = false
  logger.info("voice_mode_glasses_ended", mapOf("reason" to reason.name))
  reportGlasses(VoiceGlassesReport.Event.Ended, reason)
  updateSight { s -> s.glassesOff(reason) }
}

internal fun VoiceModeCenter.stopGlassesCamera() {
  if (!glassesStreaming) return
  // Cleared before stop() so glassesEnded ignores any end that follows a stop requested here.
  glassesStreaming = false
  glasses?.camera?.stop()
}
