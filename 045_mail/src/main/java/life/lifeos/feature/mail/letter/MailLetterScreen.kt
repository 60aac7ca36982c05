/*
 * Shows one mail letter as an offline HTML page, driven by a per-route model. The screen collects
 * the model's phase and its network-wait flag, and LetterBody turns the phase into a loading view,
 * the page, an offline notice or a failure view. The model's start() runs on first composition,
 * again when the connection recovers while it waits for network, and again on any retry tap.
 * close() runs when the screen leaves.
 */
package life.lifeos.feature.mail.letter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.featurekit.connection.connectionSubtitle
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.connection.ReloadOnRecovery
import life.lifeos.core.navigation.MailLetterRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.OfflineHTMLView
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.list.MailFailedState

/**
 * The mail letter screen. It owns the model's lifecycle: the fetch starts in a
 * [LaunchedEffect] when the model first composes, and [DisposableEffect] releases it
 * when the screen leaves the composition.
 */
@Composable
fun MailLetterScreen(services: MailServices, route: MailLetterRoute) {
    // Keyed on services and route, so a new route builds a new model. The effects keyed on model
    // then close the old one and start the new one.
    val model: MailLetterModel = remember(services, route) {
        MailLetterModel(services, route)
    }
    val phase by model.state.collectAsStateWithLifecycle()

    // A scope for restarting the model from callbacks.
    val scope = rememberCoroutineScope()
    // Feeds ReloadOnRecovery below, which restarts the fetch once the network comes back.
    val awaitsNetwork by model.awaitsNetwork.collectAsStateWithLifecycle()

    LaunchedEffect(model) { model.start() }
    // Callbacks are not suspending, so restarts go through the composition's scope. Pending
    // restarts are cancelled when the screen leaves.
    ReloadOnRecovery(awaitsNetwork) { scope.launch { model.start() } }

    DisposableEffect(model) {
        onDispose { model.close() }
    }

    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(
            title = text(StringKeys.mailThreadHtmlTitle),
            modifier = Modifier.announcingStatus(connectionStatusKey()),
            subtitle = connectionSubtitle(null),
        )
        // Retry uses the same restart as recovery, so the model goes through start() again rather
        // than a separate path.
        LetterBody(phase = phase, services = services) { scope.launch { model.start() } }
    }
}

/** Resolves the model's phase into the right surface. */
@Composable
fun LetterBody(phase: LetterPhase, services: MailServices, retry: () -> Unit) {
    when (phase) {
        LetterPhase.Loading -> LoadingState(text(StringKeys.mailThreadOpening))
        is LetterPhase.Ready -> Page(bundle = phase.bundle, services = services)
        // A missing letter gets the failure view with retry turned off.
        LetterPhase.Missing -> MailFailedState(text(StringKeys.mailThreadFailed), offerRetry = false, retry = retry)
        is LetterPhase.Failed -> if (isConnectionFailure(phase.error)) {
            OfflineNotice(testId = "mail-letter-offline", retry = retry)
        } else {
            MailFailedState(text(StringKeys.mailThreadFailed), offerRetry = phase.error.mayOfferRetry, retry = retry)
        }
    }
}

/**
 * The page itself is the HTML island.
 */
@Composable
private fun Page(bundle: OfflineBundle, services: MailServices) {
    // The page fills the area under the header, and the island's logging goes to the mail
    // services' logger.
    OfflineHTMLView(
        bundle = bundle,
        logger = services.logger,
        modifier = Modifier.fillMaxSize(),
    )
}
