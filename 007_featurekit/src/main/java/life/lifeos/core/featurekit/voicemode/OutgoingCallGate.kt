package life.lifeos.core.featurekit.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * The [CallPermissionGate] a call task runs behind, decorated so that dialling while
 * Voice mode is active stops for a confirmation first.
 */
@Composable
fun rememberOutgoingCallGate(logger: Logger): CallPermissionGate {
    // No Voice mode service means there is nothing to interrupt the user with.
    val voiceMode = LocalAppServices.current.voiceMode
    // A missing service or state counts as not talking, so calls pass straight through.
    return rememberOutgoingCallGate(
        talking = { voiceMode?.state?.value?.isActive ?: false },
        permissions = rememberCallPermissionGate(logger),
        logger = logger,
    )
}

/**
 * Wraps [permissions]: while [talking] reports true, a call is held until the user
 * confirms it in a dialog; otherwise it is handed straight to [permissions].
 */
@Composable
fun rememberOutgoingCallGate(
    talking: () -> Boolean,
    permissions: CallPermissionGate,
    logger: Logger,
): CallPermissionGate {
    // The held call, if any; the dialog is shown while it is set.
    val pendingConfirmation = remember { mutableStateOf<(() -> Unit)?>(null) }
    val current = rememberUpdatedState(talking)
    val asks = rememberUpdatedState(permissions)
    val log = rememberUpdatedState(logger)

    // Both buttons clear the held call first, so the dialog closes and the call proceeds at most
    // once. Cancelling calls neither outcome nor onRefused.
    pendingConfirmation.value?.let { proceed ->
        OutgoingCallDialog(
            confirm = { pendingConfirmation.value = null; log.value.info("voice_mode_outgoing_call_confirmed"); proceed() },
            cancel = { pendingConfirmation.value = null; log.value.info("voice_mode_outgoing_call_cancelled") },
        )
    }

    // Keyless remember keeps one gate object across recompositions; it reads talking, permissions
    // and logger through the updated-state holders, so each dial uses the latest ones.
    return remember {
        CallPermissionGate { target, outcome, onRefused ->
            val handOff = { asks.value.run(target, outcome, onRefused) }
            // Voice mode is checked when the call is dialled, not at composition.
            if (current.value()) {
                // Only one call is held; dialling again while the dialog shows replaces the held
                // call.
                pendingConfirmation.value = handOff
            } else {
                handOff()
            }
        }
    }
}

@Composable
private fun OutgoingCallDialog(confirm: () -> Unit, cancel: () -> Unit) {
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.voiceModeOutgoingCallTitle),
            message = text(StringKeys.voiceModeOutgoingCallBody),
        ),
        confirm = DialogAction(
            title = text(StringKeys.voiceModeOutgoingCallConfirm),
            testId = "voice-mode-call-confirm",
            onClick = confirm,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "voice-mode-call-cancel",
            onClick = cancel,
        ),
    )
}
