package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.BootScreen
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.alerts.AlertHost
import life.lifeos.core.network.NetworkRouteState
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.AlertCenter

/** Frame content: a cold-start failure screen, or the content with docked alerts. */
@Composable
internal fun NetworkContent(
    route: NetworkRouteState,
    signedOut: Boolean,
    alerts: AlertCenter,
    retry: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The failure screen replaces content only when signed out, with no route selected, and the
    // check failed; a signed-in user or a selected route keeps normal content after a failed
    // check.
    if (signedOut && route.selection == null && route.failed) {
        Box(Modifier.fillMaxSize(), Alignment.TopStart) { ColdStartFailure(route, retry) }
        // Returning here skips the alert dock, so alerts never appear over the failure screen.
        return
    }
    // The alert dock is shown while any alert is visible.
    val shown by alerts.visible.collectAsStateWithLifecycle()
    AlertDock(showing = shown.isNotEmpty(), alerts = { AlertHost(alerts, it) }, content = content)
}

/** Connection error with a retry button that shows progress while the route is checked. */
@Composable
private fun ColdStartFailure(route: NetworkRouteState, retry: () -> Unit) = BootScreen {
    Banner(text(StringKeys.errorsConnectionLost), "network-route-error", tone = BannerTone.Error)
    // Progress follows route.checking, not the click itself.
    LifeOSButton(
        title = text(StringKeys.commonRetry),
        testId = "network-route-retry",
        onClick = retry,
        busy = route.checking,
        enabled = true,
    )
}
