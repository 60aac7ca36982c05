package life.lifeos.feature.telegram.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegram.connect.ConnectContent
import life.lifeos.feature.telegram.connect.ConnectModel
import life.lifeos.feature.telegram.connect.LiveLoginPort

/**
 * The add-account route. A ConnectModel drives the login flow; once a login
 * is confirmed the accounts feed is refreshed and the screen navigates back.
 * While the screen is shown the accounts feed is kept running, and the
 * current login from the feed is passed on to the model.
 */
@Composable
fun AddAccountScreen() {
    val services = LocalAppServices.current
    // Remembered so the effects below key on one feed instance.
    val feed = remember(services) { services.telegram.accounts }
    val accounts by feed.state.collectAsStateWithLifecycle()
    // Remembered per services so recomposition keeps one login flow. With no navigator, the feed
    // is still refreshed but the screen stays.
    val model =
        remember(services) {
            ConnectModel(
                port = LiveLoginPort(services.telegram.logins),
                localizer = services.localizer,
                logger = services.logger,
                onConnected = {
                    feed.refresh()
                    services.navigator?.back()
                },
            )
        }
    val state by model.state.collectAsStateWithLifecycle()
    // Keep the accounts feed running while the screen is shown.
    LaunchedEffect(feed) { feed.start() }
    // Keyed on the same feed as the start effect, so a feed that is replaced or left behind is
    // stopped.
    DisposableEffect(feed) { onDispose { feed.stop() } }
    // Pass the feed's current login on to the model whenever it changes.
    LaunchedEffect(accounts.list?.login) { model.observed(accounts.list?.login) }
    DisposableEffect(model) {
        // Launched on the app-wide mainScope rather than a composition scope, because this
        // screen's own scope is cancelled as it leaves, so leaving the model can still run to
        // completion.
        onDispose { services.mainScope.launch { model.leave() } }
    }
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(StringKeys.nativeSourcesAdd))
        ConnectContent(state, model)
    }
}
