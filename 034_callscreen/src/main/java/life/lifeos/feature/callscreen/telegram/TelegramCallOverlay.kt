/*
 * Composes the active Telegram call UI from the call center's session flow: it also composes
 * TelegramCallService and TelegramCallTones, then reads the session's phase and minimized flows.
 * TelegramCallScreenPolicy turns those two values into whether the full-screen stage or the pill
 * is visible and what the back key does. Both layers draw from the retained session, while
 * visibility follows the live one.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.feature.callscreen.BackAction
import life.lifeos.feature.callscreen.TelegramCallService
import life.lifeos.feature.callscreen.retained
import life.lifeos.feature.callscreen.swallowTouches

/**
 * Overlay hosting the active Telegram call: the full-screen call stage and
 * the minimized call pill, plus back handling for the current call phase.
 */
@Composable
fun TelegramCallOverlay(services: AppServices) {
    val center = services.telegramCalls.center
    TelegramCallService(services)
    TelegramCallTones(services)
    val session by center.session.collectAsStateWithLifecycle()
    // Keeps the last session around so the exit animation still has content.
    val displayed = retained(session)
    // Copied into a plain local because the delegated `session` property cannot be smart-cast
    // across the null checks below.
    val activeSession = session
    // With no session the phase is null, which hides both layers and turns the back handler off.
    val phase = activeSession?.phase?.collectAsStateWithLifecycle()?.value
    val minimized = activeSession?.minimized?.collectAsStateWithLifecycle()?.value ?: false
    TelegramCallBackHandler(activeSession, phase, minimized, center::dismiss)

    val showFullScreen = phase != null &&
        TelegramCallScreenPolicy.coversScreen(phase!!, minimized)

    // The slide lambda returns the full height, so the stage enters from and leaves toward the
    // bottom edge; it shares z-index 10 with the pill.
    AnimatedVisibility(
        visible = showFullScreen,
        modifier = Modifier.zIndex(10f),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        // Uses `displayed` rather than `session` so the exit slide still has a call to draw once
        // the session turns null.
        displayed?.let { call ->
            val permissions = rememberCallPermissionGate(
                services.logger.child("telegram-calls"),
            )
            // Swallow touches so content underneath the call screen stays inert.
            Box(
                modifier = Modifier.fillMaxSize().swallowTouches(),
                contentAlignment = Alignment.TopStart,
            ) {
                TelegramCallScreen(
                    session = call,
                    services = services,
                    actions = rememberTelegramCallActions(call, services, permissions),
                )
            }
        }
    }

    AnimatedVisibility(
        visible = phase != null && TelegramCallScreenPolicy.showsPill(phase!!, minimized),
        modifier = Modifier.zIndex(10f),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        displayed?.let { TelegramCallMinimizedBar(it, services) }
    }
}

@Composable
private fun TelegramCallBackHandler(
    session: TelegramCallSession?,
    phase: TelegramCallPhase?,
    minimized: Boolean,
    dismiss: () -> Unit,
) {
    // A null phase falls back to BackAction.None, which disables this handler so back presses
    // reach whatever handles them underneath.
    val action = phase?.let { TelegramCallScreenPolicy.backAction(it, minimized) }
        ?: BackAction.None
    BackHandler(enabled = action != BackAction.None) {
        when (action) {
            // If the session is already gone, the minimize request does nothing.
            BackAction.Minimize -> session?.minimize()
            BackAction.Dismiss -> dismiss()
            BackAction.None -> Unit
        }
    }
}
