package life.lifeos.feature.callscreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.featurekit.AppServices

/** Stacking height of the call overlay layers. */
internal const val OVERLAY_Z_INDEX = 10f

/** Hosts the window-placed call screen, the call services and the minimized call bar. */
@Composable
public fun CallOverlay(services: AppServices) {
    val calls = services.calls
    val call by calls.call.collectAsStateWithLifecycle()
    val permissions = rememberCallPermissionGate(services.logger.child("calls"))
    val regular = LifeOSTheme.widthClass.isRegular

    // Ongoing-call notification follows the call.
    OngoingCallService(services)
    // Voice Mode foreground service follows the session.
    VoiceModeService(services)
    // Voice Mode turn cues.
    VoiceModeCues(services)

    CallBackHandler(call, calls, regular)

    // Keep the display on while the policy asks for it.
    KeepScreenOn(CallScreenPolicy.keepsScreenOn(call))

    // This host shows the screen only when the policy picks Window. CallColumnOverlay hosts the
    // Column case from the same policy.
    CallScreenLayer(call, regular, CallPlacement.Window) { current ->
        CallScreen(current, services, permissions)
    }

    // The mini-bar is driven by [ActiveCall.minimized]; the retained call keeps
    // the slide-out exit animation rendering its content after the call ends.
    val shown = retained(call)
    // Visibility keys off the live call, not the retained one. Once the call ends, the bar starts
    // its exit while shown still supplies content.
    AnimatedVisibility(
        visible = call?.minimized == true,
        modifier = Modifier.zIndex(OVERLAY_Z_INDEX),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        shown?.let { MinimizedCallBar(it, services) }
    }

    // Voice Mode mini-bar, told whether the minimized call bar is showing.
    VoiceModeMiniBar(services, callMinimized = call?.minimized == true)
}

/**
 * Embeds the call screen inside a size-bounded host (the column placement)
 * when the policy places the call there.
 */
@Composable
public fun CallColumnOverlay(services: AppServices) {
    val call by services.calls.call.collectAsStateWithLifecycle()
    val permissions = rememberCallPermissionGate(services.logger.child("calls"))
    val regular = LifeOSTheme.widthClass.isRegular
    CallScreenLayer(call, regular, CallPlacement.Column) { current ->
        CallScreen(current, services, permissions)
    }
}

/** Picks the ringing/active call surface for [current]. */
@Composable
private fun CallScreen(
    current: ActiveCall,
    services: AppServices,
    permissions: CallPermissionGate,
) {
    // Only incoming calls still ringing get the incoming view. Outgoing ringing calls use the
    // active view.
    if (current.incoming && current.phase == ActiveCall.Phase.Ringing) {
        IncomingCallView(current, rememberIncomingActions(services, permissions))
    } else {
        ActiveCallView(current, services, permissions)
    }
}

/** Hosts [screen] only while the policy places the call in [placement]. */
@Composable
public fun CallScreenLayer(
    call: ActiveCall?,
    regular: Boolean,
    placement: CallPlacement,
    screen: @Composable (ActiveCall) -> Unit,
) {
    val shown = retained(call)
    // When this placement stops being selected, the exit animation still renders the retained call
    // rather than going blank.
    val selected = CallScreenPolicy.placement(call, regular) == placement
    AnimatedVisibility(
        visible = selected,
        modifier = Modifier.zIndex(OVERLAY_Z_INDEX),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        // Nothing to render until a call has been seen.
        val current = shown ?: return@AnimatedVisibility
        // The screen fills whatever host gives it; the placement decides *where*.
        Box(
            modifier = Modifier.fillMaxSize().swallowTouches(),
            contentAlignment = Alignment.TopStart,
        ) {
            screen(current)
        }
    }
}

/** Routes Back for the call surface to minimize or dismiss, as the policy decides. */
@Composable
private fun CallBackHandler(call: ActiveCall?, calls: CallCenter, regular: Boolean) {
    val coversScreen = CallScreenPolicy.coversScreen(call, regular)
    // Back is intercepted only while the call covers the screen. Otherwise it falls through to
    // other handlers.
    BackHandler(coversScreen) {
        when (CallScreenPolicy.backAction(call, regular)) {
            BackAction.Minimize -> calls.minimize()
            BackAction.Dismiss -> calls.dismiss()
            // While enabled, this consumes Back without doing anything.
            BackAction.None -> Unit
        }
    }
}

/** Keeps the last non-null [current] visible so a dismiss can animate out. */
@Composable
internal fun <T : Any> retained(current: T?): T? {
    val state = remember { mutableStateOf(current) }
    SideEffect {
        // Null never overwrites the stored value, so the last call outlives its end. The write
        // runs after composition, and the next pass reads it only once current turns null.
        if (current != null) state.value = current
    }
    // Returns current when it is non-null, otherwise the last non-null value seen. It is null only
    // until a call has first been seen.
    return current ?: state.value
}
