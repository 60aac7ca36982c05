package life.lifeos.core.featurekit.connectors

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * Run [ConnectorBrowser.cameToFront] as the connector screen comes to the front — the
 * initial composition and every later resume.
 */
@Composable
public fun ConnectorForeground(browser: ConnectorBrowser) {
    // Keyed on browser, so a different instance restarts the effect and calls cameToFront on it.
    LifecycleResumeEffect(browser) {
        browser.cameToFront()
        onPauseOrDispose {}
    }
}
