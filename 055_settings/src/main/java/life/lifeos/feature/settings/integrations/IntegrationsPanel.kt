/*
 * Renders the agent integrations settings panel. AgentIntegrationsPanel builds an
 * IntegrationsModel and an IntegrationsHost from the app services and passes them to
 * AgentIntegrations. AgentIntegrations uses the model's state to show a loading indicator, a load
 * error with retry, the catalog, or one integration's card. Three pieces of local state decide
 * what else appears: the opened integration id, the selected agent link id and a pending wizard
 * start. The agent sheet and the connect wizard are drawn after the main column. While the catalog
 * waits on Hermes, WhileWaiting reloads the model once per host.poll interval.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.SettingsReporter

/** How often the catalog is re-fetched while waiting on Hermes. */
private val POLL = 5.toDuration(DurationUnit.SECONDS)

/** Wires platform actions (clipboard, chat) into the panel. */
@Composable
fun AgentIntegrationsPanel(openIntegration: String?, manual: @Composable () -> Unit) {
    val services = LocalAppServices.current
    // Keyed on services, so the model and its state survive recomposition and are only rebuilt
    // when the services instance changes.
    val model = remember(services) { IntegrationsModel(IntegrationsApi(services.api), SettingsReporter.of(services)) }
    // The copy callback reports the clipboard result as a toast, passing the negated result to
    // Kind.outcome. openChat does nothing when the navigator is null.
    val host = remember(services) {
        IntegrationsHost(
            origin = services.contour.origin,
            copy = { value ->
                val copied = services.clipboard.copy(value)
                services.toasts.show(
                    services.localizer.text(
                        if (copied) StringKeys.settingsHermesCopied else StringKeys.settingsHermesCopyFailed,
                    ),
                    ToastCenter.Kind.outcome(!copied),
                )
            },
            openChat = { roomId -> services.navigator?.push(ConversationRoute(roomId)) },
            poll = POLL,
        )
    }
    // AgentIntegrations is public and takes the model and host as parameters, so it can also be
    // driven by other callers.
    AgentIntegrations(model, host, openIntegration, manual)
}

/**
 * The plugin panel. [openIntegration] is the integration to open; null lists them.
 * [manual] is the developer setup guide shown in the catalog.
 */
@Composable
fun AgentIntegrations(
    model: IntegrationsModel,
    host: IntegrationsHost,
    openIntegration: String?,
    manual: @Composable () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // Opening an integration's detail is an in-panel tab, so it survives a rotation.
    var openId by rememberSaveable(openIntegration) { mutableStateOf(openIntegration) }
    // Unlike openId, the selected agent and the pending wizard use plain remember, so a rotation
    // closes the sheet and the wizard.
    var agentId by remember { mutableStateOf<String?>(null) }
    var wizard by remember { mutableStateOf<WizardStart?>(null) }
    // Loads only when no catalog is held yet, so re-entering with an already loaded model skips
    // the fetch.
    LaunchedEffect(model) { if (model.state.value.integrations == null) model.load() }
    // Re-poll while Hermes finishes something in the background; stops once the catalog
    // no longer waits on it.
    WhileWaiting(
        step = host.poll,
        active = state.integrations?.let { IntegrationStages.waitsForHermes(it) } == true,
    ) { model.load() }

    val list = state.integrations
    // Looked up on every recomposition, so a reload that replaces the catalog also refreshes the
    // opened card.
    val opened = model.integration(openId)
    Column(
        modifier = Modifier.testTag("agent-integrations"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        horizontalAlignment = Alignment.Start,
    ) {
        // Placed above the branch, so a failed reload that still has an older list shows both the
        // error and the list.
        LoadFailure(model)
        when {
            // With no list and a recorded failure, only the error and retry button show, never the
            // loading indicator.
            list == null -> if (state.loadFailure == null) {
                LoadingState(text(StringKeys.nativeAgentIntegrationsCatalogLoading))
            }
            // Both agent callbacks clear the model's failure before choosing the agent, so an old
            // error does not carry into the sheet.
            opened != null -> IntegrationCard(
                integration = opened,
                model = model,
                actions = CardActions(
                    back = { openId = null },
                    agent = { model.clearFailure(); agentId = it },
                    wizard = { wizard = WizardStart(opened) },
                    copy = host.copy,
                ),
            )
            else -> IntegrationsCatalog(
                integrations = list,
                actions = CatalogActions(
                    open = { openId = it },
                    agent = { model.clearFailure(); agentId = it },
                    connect = { wizard = WizardStart(null) },
                ),
                manual = manual,
            )
        }
    }

    // Scans the integrations in order for a link whose id equals agentId and takes the first
    // match. If a reload drops that link, the sheet disappears, though agentId keeps its value.
    val agentPair = list.orEmpty().firstNotNullOfOrNull { integration ->
        integration.links.firstOrNull { it.id == agentId }?.let { integration to it }
    }
    if (agentPair != null) {
        val (integration, link) = agentPair
        IntegrationAgentSheet(
            integration = integration,
            link = link,
            model = model,
            actions = AgentSheetActions(
                openChat = { id ->
                    agentId = null
                    host.openChat(id)
                },
                close = { agentId = null },
            ),
        )
    }

    wizard?.let { start ->
        val connectModel = remember(start) { ConnectModel(api = model.api, integrations = model, start = start.integration) }
        ConnectWizard(
            model = connectModel,
            host = host,
            onClose = { wizard = null },
        )
    }
}

/** Runs [action] every [step] while [active]; restarted when either changes.
 *  A null [step] disables polling. */
@Composable
fun WhileWaiting(step: Duration?, active: Boolean, action: suspend () -> Unit) {
    // Changing step or active cancels the running loop and starts a new one. The loop delays
    // before each action, so with a 5-second step and active true from t=0, loads run at 5 s, 10 s
    // and so on, with none at 0.
    LaunchedEffect(step, active) {
        // A null step ends the effect at once, so nothing is ever polled.
        val tick = step ?: return@LaunchedEffect
        while (active) {
            delay(tick)
            action()
        }
    }
}

@Composable
private fun LoadFailure(model: IntegrationsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // Renders nothing unless a load failure is recorded.
    val failure = state.loadFailure ?: return
    val scope = rememberCoroutineScope()
    // The failure text goes through the current localizer, so it follows the active language.
    InlineStatus(
        text = LocalLocalizer.current.message(failure),
        modifier = Modifier.testTag("agent-integrations-load-error"),
        tone = InlineStatusTone.Error,
    )
    LifeOSButton(
        title = text(StringKeys.commonRetry),
        onClick = { scope.launch { model.load() } },
        testId = "agent-integrations-retry",
        kind = ButtonKind.Secondary,
    )
}
