/*
 * A microphone button for the composer that turns a press, drag and release into calls on a
 * VoiceHoldControl, with each press gated on microphone permission. The recording flag comes from
 * the meter flow and drives the haptics, the icon and the lock rail. The current target and lock
 * sit in updated-state holders, so the long-lived pointer coroutine and the remembered control
 * always see fresh values. Each gesture calls begin, then dragged for every move, then release. An
 * accessibility click and the lock rail reach the lock without dragging.
 */
package life.lifeos.core.featurekit.composer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerAccentZone
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.VoiceLockRail
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.rememberMicrophoneAccess
import life.lifeos.core.strings.StringKeys

@Composable
/**
 * Sends press, drag and release pointer input into [VoiceHoldControl].
 */
internal fun VoiceHoldButton(
    meter: StateFlow<VoiceMeter>,
    target: VoiceTarget,
    lock: VoiceLock,
    onMicrophoneRefused: () -> Unit,
) {
    val recording = meter.collectAsStateWithLifecycle().value.isRecording
    val callbackLifecycle = LocalLifecycleOwner.current.lifecycle
    // pointerInput(Unit) never restarts, so without these holders the gesture lambda would keep
    // the first lock and target it captured.
    val locked by rememberUpdatedState(lock)
    val active by rememberUpdatedState(target)
    val haptic = rememberHaptic()
    // The control is built once; it reads the target through a lambda over active, so a new target
    // parameter still reaches it.
    val control = remember {
        VoiceHoldControl(
            target = LatestVoiceTarget { active },
            gesture = VoiceGesture(LayoutMetrics.voiceLockDistance.value.toDouble(), LayoutMetrics.voiceCancelDistance.value.toDouble()),
        )
    }
    val microphone = rememberMicrophoneAccess(onMicrophoneRefused)
    // Also runs on first composition, when recording is false, so the control is reset once at
    // start-up as well as after each recording ends.
    LaunchedEffect(recording) {
        if (recording) haptic(Haptic.Impact) else control.reset()
    }
    LaunchedEffect(lock.locked) {
        if (lock.locked) haptic(Haptic.Selection)
    }
    val label = text(StringKeys.conversationVoiceRecorderHint)
    val gesture = Modifier
        .pointerInput(Unit) {
            awaitEachGesture {
                val down = awaitFirstDown()
                // Permission is checked on every press; if it is missing, the press only requests
                // it and is otherwise dropped, so recording needs a new press after the grant.
                if (!microphone.granted()) {
                    microphone.request()
                    return@awaitEachGesture
                }
                control.begin(locked)
                while (true) {
                    val event = awaitPointerEvent()
                    // A missing or lifted tracked pointer ends the loop, and both paths fall
                    // through to release.
                    val pointer = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (!pointer.pressed) break
                    // The offset is measured from the first touch and divided by density to get
                    // dp, the unit of the lock and cancel distances: -300 px at density 3 gives
                    // dragX -100.0.
                    val positionDelta = pointer.position - down.position
                    control.dragged(
                        dragX = (positionDelta.x / density).toDouble(),
                        dragY = (positionDelta.y / density).toDouble(),
                        lock = locked,
                    )
                    // Consuming each move keeps parent scroll or drag handlers from also acting on
                    // it.
                    pointer.consume()
                }
                // foreground is read at release time and is true only while the lifecycle is at
                // least RESUMED.
                control.release(
                    lock = locked,
                    foreground = callbackLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED),
                )
            }
        }
        // An accessibility click can't hold, so it starts recording and locks it at once.
        .semantics(mergeDescendants = false) {
            contentDescription = label
            role = Role.Button
            onClick {
                if (!microphone.granted()) {
                    microphone.request()
                } else {
                    // Begin only if nothing is recording, then force the lock on either way.
                    if (!active.isRecording) control.begin(locked)
                    locked.change(true)
                }
                // Returning true reports the click as handled.
                true
            }
        }
        .testTag("composer-voice")
    Box {
        Box(gesture.size(Metrics.iconButtonSizeSm, Metrics.composerFieldHeight), Alignment.Center) {
            if (recording) ComposerAccentZone(IconName.MICROPHONE) else LifeOSIcon(IconName.MICROPHONE, tint = Palette.inkSecondary)
        }
        // While recording unlocked, offer a control that locks the recording.
        if (recording && !lock.locked) {
            // The rail's action locks through the current lock parameter directly, without going
            // through the control.
            VoiceLockRail(
                lock = ChatAction(text(StringKeys.conversationVoiceStatusLock), "voice-lock", { lock.change(true) }),
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}
