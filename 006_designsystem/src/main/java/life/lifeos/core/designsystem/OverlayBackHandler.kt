package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.navigationevent.NavigationEventHandler
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner

/**
 * The way a LifeOS overlay (sheet, modal, popup) owns the back gesture. It registers a
 * `NavigationEventHandler<NavigationEventInfo>` with the current navigation event dispatcher, so a completed
 * back invokes [onBack], and removes the handler when it leaves the composition.
 *
 * [enabled] gates it so an overlay that stays in the composition while closed never captures back.
 * It also yields while another overlay is open above its [LocalOverlayLayer]: a sheet's dialog adds its
 * own handler at a lower priority, so without this the content beneath would take that sheet's back.
 */
@Composable
fun OverlayBackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit,
) {
    // This throws if no dispatcher owner is provided above this point.
    val dispatcher = checkNotNull(LocalNavigationEventDispatcherOwner.current).navigationEventDispatcher
    // The handler is created once, so it reads the newest onBack through this state instead of a
    // stale capture.
    val currentOnBack by rememberUpdatedState(onBack)
    val handler =
        remember {
            // This starts disabled, so back is never captured before the first SideEffect applies
            // enabled.
            object : NavigationEventHandler<NavigationEventInfo>(
                initialInfo = NavigationEventInfo.None,
                isBackEnabled = false,
                isForwardEnabled = false,
            ) {
                override fun onBackCompleted() = currentOnBack()
            }
        }
    val covered = LocalOverlayPresence.current.covers(LocalOverlayLayer.current)
    // This runs after every successful composition, so toggling enabled updates the flag without
    // re-registering the handler.
    SideEffect { handler.isBackEnabled = enabled && !covered }
    // A new dispatcher removes the handler from the old one and adds it to the new one.
    DisposableEffect(dispatcher, handler) {
        dispatcher.addHandler(handler, 0)
        onDispose { handler.remove() }
    }
}
