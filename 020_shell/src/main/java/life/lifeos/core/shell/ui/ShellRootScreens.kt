/*
 * Builds the shell's upgrade screen and per-phase content as composables from the composition and
 * its services. State comes from flows collected with collectAsStateWithLifecycle, so each new
 * value recomposes the screen and collection pauses below the started state. Retry and leaving a
 * missing link are passed down as composition method references.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.Pane

/**
 * The shell's [RootScreens]: the upgrade screen and the session-phase content,
 * built from the composition and its services. Data arrives on the services'
 * observers, mutations run through the composition, and logging goes through
 * services.
 */
internal class ShellRootScreens(
    private val composition: ShellComposition,
    private val onContentReady: () -> Unit,
) : RootScreens {
    @Composable
    override fun Upgrade() {
        val services = composition.services
        val minimum by services.upgrade.minimum.collectAsStateWithLifecycle()
        // Stays null until a minimum version is known, so the upgrade screen gets versions only
        // once both labels exist.
        val versions = minimum?.let {UpgradeVersions(services.identity.versionLabel, it.label)}
        Box(modifier = Modifier.fillMaxSize().paneInsets(Pane.Whole)) {
            UpgradeScreen(
                route = composition.platform.upgrade,
                versions = versions,
                logger = services.logger,
            )
        }
    }

    @Composable
    override fun Phase(phase: SessionPhase) {
        val networkRoute by composition.networkRoute.state.collectAsStateWithLifecycle()
        val missingLink by composition.missingLink.collectAsStateWithLifecycle()
        // Only the SignedOut phase sets this; every other phase passes false.
        val signedOut = phase == SessionPhase.SignedOut
        NetworkContent(
            route = networkRoute,
            signedOut = signedOut,
            alerts = composition.services.alerts,
            retry = composition::retryNetwork,
        ) {
            PhaseContent(
                composition = composition,
                phase = phase,
            )
        }
        // Emitted after the network content, and only while a missing link address is present.
        missingLink?.let {
            NotFoundScreen(address = it, onHome = composition::leaveMissingLink)
        }
    }

    /**
     * Forwards to the callback given at construction.
     */
    override fun ready() {
        onContentReady()
    }
}
