/*
 * Hosts the workspace preparation overlay by building one WorkspacePreparation per services
 * instance, running its watch() while the overlay stays composed, and rendering its view. Whether
 * onboarding is in the Transfer stage flows into the machine through await, and the hidden view's
 * boxReady flag flows out to workspace readiness.
 */
package life.lifeos.feature.workspacepreparation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OnboardingStage
import life.lifeos.core.featurekit.AppServices

/** The preparation overlay host: builds the machine, starts it, and reports box readiness to the services. */
@Composable
internal fun WorkspacePreparationOverlay(services: AppServices) {
    val logger = remember(services) { services.logger.child("workspace-preparation") }
    // Keyed on services, so a new services instance rebuilds the machine and restarts every effect
    // keyed on it.
    val preparation = remember(services) {
        WorkspacePreparation(
            api = PreparationApi(services.api),
            clock = PreparationClock(services.sync.sleeper, services.sync.now),
            logger = logger,
        )
    }
    LaunchedEffect(preparation) { preparation.watch() }

    val scope = rememberCoroutineScope()
    val actions = remember(preparation, scope) {
        // Retry runs in the composition scope, so leaving composition cancels it.
        PreparationActions(retry = { scope.launch { preparation.retry() } }, close = preparation::close)
    }

    val view by preparation.view.collectAsStateWithLifecycle()
    val state by services.onboarding.state.collectAsStateWithLifecycle()
    // Tells the preparation whether onboarding is currently in the Transfer stage.
    val inTransfer = state?.stage == OnboardingStage.Transfer
    // Relaunched whenever inTransfer flips, which cancels the previous await call.
    LaunchedEffect(preparation, inTransfer) { preparation.await(inTransfer) }

    // Any view other than Hidden counts as not ready.
    val boxReady = (view as? PreparationView.Hidden)?.boxReady ?: false
    // Reports on first composition and again on each change of boxReady.
    LaunchedEffect(boxReady) { services.workspaceReadiness.report(boxReady) }

    WorkspacePreparationScreen(view = view, actions = actions, logger = logger)
}
