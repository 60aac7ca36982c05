package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.VoiceModeTrigger
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.rememberMicrophoneAccess
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.featurekit.voicemode.VoiceLaunches
import life.lifeos.core.featurekit.voicemode.voiceModeMicrophoneDeniedKey
import life.lifeos.core.strings.StringKeys

/**
 * Entry point for starting a voice session from a trigger.
 */
fun interface VoiceStarter {
    /**
     * Returns nothing, so the caller learns no outcome from this call.
     */
    fun start(trigger: VoiceModeTrigger)
}

/**
 * Starts voice mode for [voice] from any entry point: a session in another room is confirmed
 * first, a missing microphone permission is requested (with a settings dialog when the system
 * offers its permissions page), and a refused start shows its reason.
 */
@Composable
public fun rememberVoiceStarter(
  voice: ConversationVoice,
  room: RoomInfo?,
): VoiceStarter {
  val host = LocalAppServices.current
  val l10n = LocalLocalizer.current
  val scope = rememberCoroutineScope()
  // Latest room, read when a start is requested rather than captured at composition.
  val currentRoom by rememberUpdatedState(room)
  /** The trigger a cross-room switch is awaiting the user's OK on; null when no dialog is up. */
  var switching by remember { mutableStateOf<VoiceModeTrigger?>(null) }
  /** The trigger parked at the permission prompt, re-checked once the screen resumes. */
  var awaiting by remember { mutableStateOf<VoiceModeTrigger?>(null) }
  /** Shows the dialog that sends the user to the permission settings. */
  var denied by remember { mutableStateOf(false) }

  val settings = rememberSystemSettings()
  val microphone =
    rememberMicrophoneAccess {
      // Dropping the parked trigger keeps the resume effect from retrying a start the user just
      // refused.
      awaiting = null
      // Offer the permissions page when the system has one; otherwise only report the denial.
      if (settings.has(SettingsPage.AppPermissions)) {
        denied = true
      } else {
        host.toasts.show(l10n.text(voiceModeMicrophoneDeniedKey), ToastCenter.Kind.Error)
      }
    }

  // Runs in the composition's scope, so leaving the screen cancels a start still waiting on the
  // notification prompt.
  val begin: (VoiceModeTrigger) -> Unit = { trigger ->
    scope.launch {
      // Ask for notifications once; a refusal is reported but does not stop voice mode.
      if (!host.voiceNotifications.askOnce()) {
        host.toasts.show(l10n.text(StringKeys.nativeVoiceModePermissionNotifications))
      }
      voice.start(trigger)
    }
  }

  val starter =
    VoiceStarter { trigger ->
      val gate =
        VoiceStartStep
          .awaitingConsent(host.onboarding.state.value, currentRoom)
      // The consent gate wins; the situation is only evaluated when awaitingConsent returns null.
      when (
        val step =
          gate ?: VoiceStartStep.of(
            VoiceStartStep.Situation(
              room = currentRoom,
              current = voice.state.value,
              status = voice.status.value,
              microphone = microphone.granted(),
            ),
          )
      ) {
        VoiceStartStep.Unoffered -> {
          // Nothing to offer the user here; only log it.
          host
            .logger
            .child("voice-mode")
            .warning("voice_mode_start_unoffered", mapOf("trigger" to trigger.raw))
        }

        is VoiceStartStep.Refuse -> {
          host.toasts.show(l10n.text(step.reason))
        }

        VoiceStartStep.AskMicrophone -> {
          microphone.request()
          // Parked so the resume effect can start it once access is granted, e.g. after a trip to
          // Settings.
          awaiting = trigger
        }

        VoiceStartStep.ConfirmSwitch -> {
          switching = trigger
        }

        VoiceStartStep.Begin -> {
          begin(trigger)
        }
      }
    }

  // Re-check the parked trigger on every resume, e.g. after the user returns from Settings.
  LifecycleResumeEffect(awaiting) {
    // Clearing the parked trigger first restarts this effect with a null key, so the trigger is
    // started at most once; if access is still missing, it stays parked until a later resume or
    // the denial callback clears it.
    awaiting?.let { trigger -> if (microphone.granted()) { awaiting = null; starter.start(trigger) } }
    onPauseOrDispose {}
  }

  switching?.let { pending ->
    SwitchRoomDialog(
      confirm = {
        switching = null
        begin(pending)
      },
      cancel = { switching = null },
    )
  }
  if (denied) {
    MicrophoneDeniedDialog(
      close = { denied = false },
      open = {
        denied = false
        if (!settings.open(SettingsPage.AppPermissions)) {
          host.toasts.show(l10n.text(StringKeys.commonOpenSettingsFailed), ToastCenter.Kind.Error)
        }
      },
    )
  }
  return starter
}

/**
 * Starts voice mode for a pending [VoiceLaunches] handoff that targets this room's [voice].
 * The launch is consumed through [ConversationVoice.take].
 */
@Composable
public fun VoiceLaunchEffect(
  voice: ConversationVoice,
  room: RoomInfo?,
  starter: VoiceStarter,
) {
  val launches: VoiceLaunches = LocalAppServices.current.voiceLaunches
  val pending by launches.pending.collectAsStateWithLifecycle()
  // Feature presence is part of the key, so a waiting launch is re-decided when it changes.
  val features by voice.features.collectAsStateWithLifecycle()
  // Only whether a room is present is keyed, so changes to other room fields do not rerun the
  // effect.
  LaunchedEffect(pending, room != null, features.contains(ServerFeature.VoiceMode)) {
    // A launch aimed at another room's voice stays pending for that room.
    if (pending?.roomId == voice.roomId && room != null) {
      // The taken launch goes through the same checks as any other entry point.
      voice.take(launches)?.let { starter.start(it) }
    }
  }
}

/**
 * Offers to open the app's permission settings after the microphone request was denied.
 */
@Composable
private fun MicrophoneDeniedDialog(
  close: () -> Unit,
  open: () -> Unit,
) {
  ConfirmDialog(
    text = DialogText(text(StringKeys.voiceModeStart), text(voiceModeMicrophoneDeniedKey)),
    confirm =
      DialogAction(
        text(StringKeys.commonOpenSettings),
        "voice-mode-microphone-settings",
        open,
      ),
    cancel =
      DialogAction(
        text(StringKeys.commonClose),
        "voice-mode-microphone-close",
        close,
      ),
  )
}

/**
 * Asks the user to confirm moving the voice session to this room.
 */
@Composable
private fun SwitchRoomDialog(
  confirm: () -> Unit,
  cancel: () -> Unit,
) {
  ConfirmDialog(
    text =
      DialogText(
        text(StringKeys.voiceModeSwitchRoomTitle),
        text(StringKeys.voiceModeSwitchRoomBody),
      ),
    confirm =
      DialogAction(
        text(StringKeys.voiceModeSwitchRoomConfirm),
        "voice-mode-switch-confirm",
        confirm,
      ),
    cancel =
      DialogAction(
        text(StringKeys.commonCancel),
        "voice-mode-switch-cancel",
        cancel,
      ),
  )
}
