/*
 * Keeps the sight part of VoiceModeCenter's state in step with the room and the user. Public
 * actions cover the camera toggle and switch, screen sharing, stopping and refusal. Internal hooks
 * react to the agent's vision, to going live, to a rejoin, to the room's own screen stop and to
 * foreground changes. Each either rewrites the sight at once through updateSight or launches a
 * sightStep that holds sightLock and, on a live room, awaits calls on the AgentVoiceSession. After
 * each awaited call a step compares room with the session it started on, so results from a
 * replaced room are dropped. The screen grant is kept outside the sight in queuedScreen, so going
 * live and rejoining can share it again.
 */
package life.lifeos.core.voicemode

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

// What the agent is shown: the phone camera, a shared screen or the glasses, as VoiceSight
// records it. A wish made before the room is live is queued and applied once it is.

/** Rewrites the sight of a starting or live session; any other state is left alone. */
internal fun VoiceModeCenter.updateSight(change: (VoiceSight) -> VoiceSight) {
    // For any other state the when branch returns from the function, so mutable is never written
    // and change is never called.
    mutable.value = when (val current = mutable.value) {
        is VoiceModeState.Starting -> current.copy(sight = change(current.sight))
        is VoiceModeState.Live -> current.copy(sight = change(current.sight))
        else -> return
    }
}

/**
 * One sight change, one at a time under [VoiceModeCenter.sightLock]: [step] runs on the live room;
 * while the session is still starting only [queued] is applied to the sight.
 */
internal fun VoiceModeCenter.sightStep(
    queued: ((VoiceSight) -> VoiceSight)? = null,
    step: suspend (VoiceModeState.Live, AgentVoiceSession) -> Unit,
): Job = runtime.scope.launch {
    // The state is read only after the lock is held, so a step acts on what earlier steps left,
    // not on the state when it was launched.
    sightLock.withLock {
        when (val current = mutable.value) {
            is VoiceModeState.Starting -> queued?.let { updateSight(it) }
            is VoiceModeState.Live -> room?.let { step(current, it) }
            else -> Unit
        }
    }
}

/** Runs one device call on the room; a failure is logged under [event] and reads as null. */
internal suspend fun VoiceModeCenter.attempt(event: String, action: suspend () -> Boolean?): Boolean? =
    try {
        action()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (failure: Exception) {
        // Only the exception's class name is logged, not its message.
        logger.warning(event, mapOf("reason" to failure.javaClass.simpleName))
        null
    }

/** Turns the phone camera on, or off when it is wanted already. */
fun VoiceModeCenter.toggleCamera(): Job =
    sightStep({ s -> if (s.cameraWanted) s.cameraOff() else if (s.camerable) s.copy(cameraQueued = true) else s }) { live, opened ->
        when {
            // The sight is switched off before the device call, so it shows the camera off even
            // when setCamera(false) fails and reads as null.
            live.sight.cameraWanted -> {
                updateSight { s -> s.cameraOff() }
                attempt("voice_mode_camera_failed") { opened.setCamera(false) }
            }
            !live.sight.camerable -> Unit
            else -> {
                // One source: the glasses give way to the phone camera.
                if (live.sight.glasses) glassesStopped(opened)
                cameraStarted(opened)
            }
        }
    }

/** Flips between the front and back cameras while the camera is on. */
fun VoiceModeCenter.switchCamera(): Job =
    sightStep { live, opened ->
        if (!live.sight.camera || !live.sight.cameraSwitchable) return@sightStep
        // Only an explicit true counts; false or a logged failure leaves front as it was.
        val switched = attempt("voice_mode_camera_switch_failed") { opened.switchCamera() } == true
        // The flip is skipped when room was replaced while the switch was awaited.
        if (switched && room === opened) updateSight { s -> s.copy(front = !s.front) }
    }

/** Shares the screen the user granted. */
fun VoiceModeCenter.showScreen(grant: ScreenGrant): Job =
    sightStep({ s ->
        if (s.screenable) {
            // The grant is stored so sightQueued can share it once live; screenDenied is cleared
            // because the user has just granted.
            queuedScreen = grant
            s.copy(screenQueued = true, screenDenied = false)
        } else {
            s
        }
    }) { live, opened -> if (live.sight.screenable) screenStarted(opened, grant) }

/** Stops sharing the screen. */
fun VoiceModeCenter.stopScreen(): Job =
    sightStep({ s ->
        queuedScreen = null
        // Clearing the stored grant keeps sightQueued and sightRejoined from sharing the screen
        // again.
        s.screenOff()
    }) { live, opened ->
        queuedScreen = null
        updateSight { s -> s.screenOff() }
        // setScreen(null) is sent only if the screen was actually on at lock time; a share that
        // was only queued needs no device call.
        if (live.sight.screen) attempt("voice_mode_screen_failed") { opened.setScreen(null) }
    }

/** The user refused to grant the screen. */
fun VoiceModeCenter.screenRefused() {
    logger.info("voice_mode_screen_refused")
    // Written at once rather than through sightStep, so it does not wait behind a step holding the
    // lock.
    updateSight { s -> s.copy(screenQueued = false, screenDenied = true) }
}

/** The sight follows what the agent sees: when it stops seeing, nothing stays shown to it. */
internal fun VoiceModeCenter.sightFollows() {
    val seeing = sees.value
    val sight = mutable.value.sight ?: return
    // Comparing with the sight's own sees value makes a repeated value a no-op, so each change is
    // handled once.
    if (sight.sees == seeing) return
    // Taken before the update below, from the sight as it was.
    val showing = sight.cameraWanted || sight.screenWanted || sight.glasses
    // Closed tells the user the agent's eye shut on a camera that was on.
    updateSight { s -> s.copy(sees = seeing, closed = !seeing && (s.cameraWanted || s.glasses)) }
    // When the agent sees again, or nothing was shown, only the flags change; otherwise a step
    // stops every source.
    if (seeing || !showing) return
    sightStep({ s ->
        queuedScreen = null
        s.cameraOff().screenOff()
    }) { live, opened ->
        queuedScreen = null
        updateSight { s -> s.cameraOff().screenOff() }
        // Each source is stopped only if it was on at lock time; the sight was switched off before
        // these awaited calls.
        if (live.sight.camera) attempt("voice_mode_camera_failed") { opened.setCamera(false) }
        if (live.sight.screen) attempt("voice_mode_screen_failed") { opened.setScreen(null) }
        if (live.sight.glasses) glassesStopped(opened)
    }
}

/** The room went live: the camera and screen asked for while starting are turned on. */
internal fun VoiceModeCenter.sightQueued() {
    val sight = mutable.value.sight ?: return
    // With nothing queued no step is launched at all.
    if (!sight.cameraQueued && !sight.screenQueued) return
    sightStep { live, opened ->
        if (live.sight.cameraQueued) cameraStarted(opened)
        val grant = queuedScreen
        if (live.sight.screenQueued) {
            // A queued screen without a stored grant has nothing to share, so only the queued flag
            // is cleared.
            if (grant != null) screenStarted(opened, grant) else updateSight { s -> s.copy(screenQueued = false) }
        }
    }
}

/** A rejoined room gets what the old one was showing. */
internal fun VoiceModeCenter.sightRejoined(fresh: AgentVoiceSession) {
    sightStep { live, opened ->
        if (opened !== fresh) return@sightStep
        if (live.sight.camera) cameraStarted(fresh)
        val grant = queuedScreen
        // The screen is shared again only with the grant screenStarted kept after a successful
        // share.
        if (live.sight.screen && grant != null) screenStarted(fresh, grant)
        if (live.sight.glasses) glassesRestarted(fresh)
    }
}

/** The room reported that the screen share stopped on its own. */
internal fun VoiceModeCenter.sightSignal(opened: AgentVoiceSession) {
    // A signal from a room that has been replaced is ignored.
    if (room !== opened) return
    queuedScreen = null
    logger.info("voice_mode_screen_stopped")
    updateSight { s -> s.screenOff() }
}

/** In the background the camera pauses; back in the foreground a paused camera resumes. */
internal fun VoiceModeCenter.sightForeground(shown: Boolean) {
    sightStep { live, opened ->
        if (!shown && live.sight.camera) {
            // camera false with cameraPaused true marks a camera stopped by the background; only
            // such a paused camera is restarted when shown again.
            updateSight { s -> s.copy(camera = false, cameraPaused = true) }
            attempt("voice_mode_camera_failed") { opened.setCamera(false) }
        } else if (shown && live.sight.cameraPaused) {
            cameraStarted(opened)
        }
    }
}

/** Collects the signals of a rejoined room for this center. */
internal fun VoiceModeCenter.signalCollector(
    next: AgentVoiceSession,
    live: VoiceModeState.Live,
): FlowCollector<VoiceRoomSignal> = RejoinCollector(this, next, live)

// Starts the camera, or leaves it paused while the app is in the background. A refusal reads as
// denied.
private suspend fun VoiceModeCenter.cameraStarted(opened: AgentVoiceSession) {
    // In the background the camera is not opened but marked paused, so sightForeground(true)
    // starts it later.
    if (!foreground) {
        updateSight { s -> s.copy(cameraQueued = false, camera = false, cameraPaused = true) }
        return
    }
    val started = attempt("voice_mode_camera_failed") { opened.setCamera(true) } == true
    // If the room was replaced during setCamera, this result changes nothing in the sight.
    if (room !== opened) return
    updateSight { s ->
        if (started) {
            s.copy(
                camera = true, cameraQueued = false, cameraPaused = false, cameraDenied = false,
                cameraSwitchable = opened.cameraCount() > 1,
            )
        } else {
            // Both a refusal (false) and a failure (null) turn the camera off and mark it denied.
            s.cameraOff().copy(cameraDenied = true)
        }
    }
}

// Shares [grant]; the grant is kept so that a rejoined room can share it again.
private suspend fun VoiceModeCenter.screenStarted(opened: AgentVoiceSession, grant: ScreenGrant) {
    val shown = attempt("voice_mode_screen_failed") { opened.setScreen(grant) } == true
    if (room !== opened) return
    // The grant is kept only after a successful share; a failed share clears it, so a rejoin will
    // not retry it.
    queuedScreen = grant.takeIf { shown }
    updateSight { s ->
        if (shown) s.copy(screen = true, screenQueued = false, screenDenied = false) else s.screenOff().copy(screenDenied = true)
    }
}
