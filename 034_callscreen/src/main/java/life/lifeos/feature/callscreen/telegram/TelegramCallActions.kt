/*
 * Builds the call screen's user actions as plain lambdas over a Telegram call session, and bundles
 * the camera's actions in with them. Each action starts a suspending session call on the services'
 * main scope. Answering and turning the camera on first go through the permission gate. Decline
 * and hangup both end the call through the same session call.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.callmedia.CallPermissions
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.telegramcalls.TelegramCallSession

/**
 * The call's user actions, grouped with the camera's own actions ([camera]) so the pieces that arrive
 * together travel as one value.
 */
class TelegramCallActions(
	val decline: () -> Unit,
	val answer: (asVideo: Boolean) -> Unit,
	val hangup: () -> Unit,
	val toggleMute: (muted: Boolean) -> Unit,
	val minimize: () -> Unit,
	val dismiss: () -> Unit,
	val camera: TelegramCameraActions,
)

/**
 * Keyed on all three inputs, so recompositions get the same actions until one of them changes.
 */
@Composable
fun rememberTelegramCallActions(
    session: TelegramCallSession,
    services: AppServices,
    permissions: CallPermissionGate,
): TelegramCallActions = remember(session, services, permissions) {
    val scope = services.mainScope
    /**
     * toggleMute gets the current state and asks for its opposite, so true becomes
     * setMuted(false). The camera toggle likewise turns the camera off directly, but asks for
     * permission before turning it on.
     */
    TelegramCallActions(
        hangup = { scope.launch { session.hangup() } },
        answer = { video ->
            permissions.run(CallPermissions.forAnswer(video), CallPermissions.microphone) {
                // The call is accepted only when the gate invokes this block, after the request
                // for the answer's permissions and the microphone.
                scope.launch { session.accept(video) }
            }
        },
        decline = { scope.launch { session.hangup() } },
        toggleMute = { muted -> scope.launch { session.setMuted(!muted) } },
        minimize = session::minimize,
        dismiss = services.telegramCalls.center::dismiss,
        camera = TelegramCameraActions(
            toggle = { on ->
                if (on) scope.launch { session.camera.turn(false) }
                else permissions.run(CallPermissions.camera) { scope.launch { session.camera.turn(true) } }
            },
            switch = { scope.launch { session.camera.switch() } },
            dismissNotice = session.camera::dismissNotice,
        ),
    )
}
