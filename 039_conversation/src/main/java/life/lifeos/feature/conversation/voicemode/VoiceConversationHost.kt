/*
 * Builds the voice panel's host from the conversation model. It reads timeline and stop-request
 * state, picks which execution the stop control and the awaited-input action target, and wraps the
 * group-call video tracks for sight. Opening an awaited request runs in the model's scope. It
 * either focuses the matching execution or shows an expiry toast.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.VoiceModeAwaitedInput
import life.lifeos.core.contracts.VoiceModeAwaitedInputKind
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.feature.conversation.composer.ComposerStop
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.model.ConversationModel

@Composable
internal fun ConversationModel.voiceHost(voice: VoiceModeState): VoicePanelHost {
    val state by timeline.state.collectAsStateWithLifecycle()
    val requested by stopper.requested.collectAsStateWithLifecycle()
    val awaited = (voice as? VoiceModeState.Live)?.agent?.awaited
    // An awaited input pins the execution it belongs to; otherwise the current one is used.
    val execution = if (awaited != null) state?.executions?.get(awaited.executionId) else state?.currentExecution
    // Stop is null when there is no target execution or when stopper.control returns null for it;
    // the lambda stops that same target.
    val stop =
        execution?.let { target ->
            stopper.control(target, requested)?.let { control ->
                ComposerStop(control) { stop(target) }
            }
        }
    // Keyed on the model and the request, so the click lambda stays the same across recompositions
    // until the awaited request changes.
    val open = awaited?.let { request -> remember(this, request) { { openVoiceRequest(request) } } }
    val sight = VoiceSightHost(services.logger.child("voice-mode"), services.groupCalls.media?.videoTracks)
    return VoicePanelHost(stop, open, sight, services)
}

private fun ConversationModel.openVoiceRequest(awaited: VoiceModeAwaitedInput) {
    scope.launch {
        // A miss triggers one timeline refresh, then the lookup is retried; a second miss counts
        // as an expired request.
        if (voiceRequest(awaited) == null) timeline.refresh()
        val execution = voiceRequest(awaited) ?: run {
            services.logger.warning(
                "voice_mode_request_unavailable",
                mapOf("execution" to awaited.executionId, "request" to awaited.requestId),
            )
            services.toasts.show(services.localizer.text(StringKeys.chatExecutionInputExpired), ToastCenter.Kind.Error)
            return@launch
        }
        // Focus goes back to the latest position before aiming at the execution's timeline item;
        // clarify requests also focus the answer field.
        focus.backToLatest()
        focus.slot.aim(TimelineItem.Execution(execution).id)
        if (awaited.kind == VoiceModeAwaitedInputKind.Clarify) composer.requestAnswerFocus()
    }
}

/**
 * Matches only while the execution's current input request id equals the awaited id, so a replaced
 * or cleared request yields null.
 */
private fun ConversationModel.voiceRequest(awaited: VoiceModeAwaitedInput): RoomExecution? =
    timeline.state.value?.executions?.get(awaited.executionId)?.takeIf { it.inputRequest?.id == awaited.requestId }
