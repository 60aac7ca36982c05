package life.lifeos.core.shell.navigation

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.voicemode.VoiceLaunch
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomCatalog

/**
 * Opens voice mode over an agent chat. An ongoing session's room is simply
 * opened; otherwise a [VoiceLaunch] is handed off and its room opened. When
 * there is no agent chat the refusal is logged and shown as an error toast;
 * when the server has withdrawn voice mode it is only logged.
 */
internal class AgentTalk(
    private val services: AppServices,
    private val open: (String) -> Unit,
    private val defer: (() -> Unit) -> Unit,
) {
    private val logger = services.logger.child("voice-launch")

    fun start(trigger: VoiceModeTrigger) {
        // The launch is handed to `defer` instead of running inline from the
        // caller, then runs on the main scope.
        defer { services.mainScope.launch { launch(trigger) } }
    }

    private suspend fun launch(trigger: VoiceModeTrigger) {
        // An ongoing session requests no new VoiceLaunch and logs nothing; only the Start branch
        // goes through `hand`.
        when (val target = target()) {
            is TalkTarget.Ongoing -> open(target.roomId)
            is TalkTarget.Start -> hand(VoiceLaunch(target.roomId, trigger))
            TalkTarget.NoAgentChat -> refuse(trigger)
            // Voice mode was withdrawn by the server: log the refusal and
            // stay still, no toast.
            TalkTarget.Withdrawn -> logger.warning("voice_mode_launch_refused", mapOf("trigger" to trigger.raw, "reason" to "voice_mode_withdrawn"))
        }
    }

    private suspend fun hand(launch: VoiceLaunch) {
        logger.info("voice_mode_launch", mapOf("trigger" to launch.trigger.raw))
        // Handed off, then `open`, not the reverse: the launch is already
        // requested when the room opens.
        services.voiceLaunches.request(launch)
        open(launch.roomId)
        // Wait, bounded by LAUNCH_WAIT, for this exact launch to be taken;
        // one that never is gets logged as expired.
        if (!services.voiceLaunches.awaitTaken(launch, LAUNCH_WAIT)) {
            // An expired launch is only logged; the room opened above stays open and no toast is
            // shown.
            logger.warning("voice_mode_launch_expired", mapOf("trigger" to launch.trigger.raw))
        }
    }

    /**
     * Read the target from the current voice-mode state and room catalog. A
     * NoAgentChat read may come from a catalog that is still loading, so in
     * that case wait (at most [CATALOG_WAIT]) for the catalog's `phase` to
     * leave `Loading`, then take one more read. On timeout the read we have
     * is returned.
     */
    private suspend fun target(): TalkTarget {
        val rooms = services.rooms
        val features = services.features
        // A lambda rather than a value, so each call re-reads the live voice-mode state, rooms and
        // feature flags; the second read sees whatever changed during the wait.
        val now = {
            TalkTarget.of(
                services.voiceMode?.state?.value,
                rooms.rooms.value,
                // Withdrawn only once the server has answered without voice
                // mode; before that answer the gate stays open.
                withdrawn = features.fromServer.value &&
                    features.has(ServerFeature.VoiceMode) == false,
            )
        }
        when (val first = now()) {
            TalkTarget.NoAgentChat -> {
                // Only a Loading catalog earns the wait; a settled Ready/Failed
                // that still reads NoAgentChat is the genuine no-chat state.
                withTimeoutOrNull(CATALOG_WAIT) {
                    // `first` returns at once when the phase is already past Loading, so only a
                    // truly loading catalog makes this suspend.
                    rooms.phase.first { it != RoomCatalog.Phase.Loading }
                }
                // Taken whether the wait ended by a phase change or by timeout; the timeout result
                // is ignored, so this read may still be NoAgentChat and lead to the refusal.
                return now()
            }
            else -> return first
        }
    }

    // No agent chat to talk in: the refusal is logged together with the
    // catalog's phase, and the user gets an error toast.
    private fun refuse(trigger: VoiceModeTrigger) {
        // `simpleName` is null for anonymous classes, so this logs an empty string for such a
        // phase rather than failing.
        val rooms = services.rooms.phase.value::class.simpleName.orEmpty()
        logger.warning(
            "voice_mode_launch_refused",
            mapOf("trigger" to trigger.raw, "reason" to "no_agent_chat", "rooms" to rooms),
        )
        services.toasts.show(services.localizer.text(StringKeys.voiceModeUnavailableNoAgentChat), ToastCenter.Kind.Error)
    }

    private companion object {
        // Longest wait in `target()` for the room catalog to finish loading.
        val CATALOG_WAIT = 10.seconds
        // Longest wait in `hand()` for a handed-off launch to be taken.
        val LAUNCH_WAIT = 30.seconds
    }
}
