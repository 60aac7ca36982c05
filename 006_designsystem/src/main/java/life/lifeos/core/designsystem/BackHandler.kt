package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState

/**
 * Intercepts the system back action while [enabled].
 *
 * Backed by the navigation-event API; the event state is remembered per call site.
 *
 * @param enabled Whether the handler currently intercepts back.
 * @param onBack Invoked when back fires.
 */
@Composable
fun BackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit,
) {
    // onBack fires only when the back gesture completes, not when it starts or is in progress.
    NavigationBackHandler(
        state = rememberNavigationEventState(NavigationEventInfo.None),
        isBackEnabled = enabled,
        onBackCompleted = onBack,
    )
}
