/*
 * Shows a chat picker for forwarding a message from a Telegram account peer. The route's peer
 * string is parsed, and anything other than an account peer ends in an empty state before any
 * model exists. For account peers, a route-scoped ForwardModel is created and started. Its search
 * flow supplies dialog results, and its state flow supplies the failure text and the sending flag.
 * Typing updates the local query and calls the search directly, while retry and more go straight
 * to the list. Picking a target hands it to the model's forward, whose completion shows a toast,
 * leaves this screen and opens the target chat under the same account.
 */
package life.lifeos.feature.telegramchat.forward

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramForwardRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramPeer

/**
 * Picks the chat a message is forwarded to, searching the account's dialogs.
 */
@Composable
fun ForwardScreen(route: TelegramForwardRoute) {
    val services = LocalAppServices.current
    // Only account peers can be forwarded from; anything else shows an empty state.
    val peer = route.peer
    // Parsing is remembered per peer string, and the safe cast turns every non-Account result into
    // null.
    val source = remember(peer) { TelegramPeer.parse(route.peer) as? TelegramPeer.Account }
    // Returning here happens before rememberRouteModel, so no model is built and no search is
    // started for unsupported peers.
    if (source == null) {
        EmptyState(
            icon = IconName.ALERT,
            title = text(StringKeys.telegramChatFailed),
            testId = "telegram-forward-unsupported",
        )
        return
    }
    // The factory receives the already-narrowed account source, so the model only ever sees an
    // Account peer; ForwardModel::close is handed over with the "telegram-forward" key.
    val model = rememberRouteModel(route, "telegram-forward", ForwardModel::close) { ForwardModel(source, route, services) }
    // Two separate flows are collected: search results from the model's search, and forward
    // progress (failure, sending) from the model's own state.
    val found by model.search.state.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // The typed text is held only in this composition; each edit is also pushed to the search, so
    // the field and the results stay in step.
    var query by remember { mutableStateOf("") }

    // Avatars are read through the selected account's client.
    val client = remember(services, route.accountId) { services.telegram.accountOf(route.accountId) }

    // Keyed on the model, so start runs once per model instance rather than on every
    // recomposition.
    LaunchedEffect(model) { model.start() }

    Column(
        modifier = Modifier.fillMaxSize().background(Palette.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(title = text(StringKeys.telegramChatForwardTitle))
        SearchField(
            text = query,
            placeholder = text(StringKeys.telegramChatForwardSearch),
            onTextChange = {
                query = it
                model.search.search(it)
            },
            testId = "telegram-forward-search",
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        )
        // The error line appears only while failure is non-null, and the target list below stays
        // visible with it.
        state.failure?.let {
            InlineStatus(
                text = it,
                tone = InlineStatusTone.Error,
                modifier = Modifier.padding(Spacing.step3).testTag("telegram-forward-failure"),
            )
        }
        // weight(1f) gives the list all the height left after the header, the search field and any
        // error line.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Rows are rebuilt from found.dialogs on each recomposition; the sending flag comes
            // from the model state, not from the search.
            ForwardTargets(
                view = ForwardTargetsView(
                    found = found,
                    rows = model.targets(found.dialogs),
                    sending = state.sending,
                ),
                avatarOf = { client.avatarOf(it) },
                actions = ForwardTargetActions(
                    retry = model.search::retry,
                    more = model.search::more,
                    pick = { target ->
                        model.forward(target) { done ->
                            services.toasts.show(
                                services.localizer.text(
                                    StringKeys.telegramChatForwardDone,
                                    mapOf("name" to services.localizer.dialogTitle(done)),
                                ),
                            )
                            // Close the picker and open the chat the message went to.
                            services.navigator?.back()
                            // Both steps are skipped when the navigator is null. Because back runs
                            // first, the forward route is left before the chat opens, and the new
                            // route reuses this route's accountId with the peer of the dialog the
                            // message went to.
                            services.navigator?.open(
                                TelegramChatRoute(peer = done.peer, accountId = route.accountId),
                                RoutePresentation.Primary,
                            )
                        }
                    },
                ),
            )
        }
    }
}
