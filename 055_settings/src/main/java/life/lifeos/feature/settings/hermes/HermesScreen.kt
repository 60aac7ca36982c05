/*
 * Renders the Hermes link settings screen. A model built once per set of app services loads link
 * state, and the screen turns that state into feedback notes, a link list and sheets for creating,
 * inspecting and finishing setup. Two local values, adding and selected, decide which sheet is
 * open. HermesLifecycle resets them and clears model secrets when the screen stops, presence
 * drops, or the session or context changes, and it reloads when the screen becomes visible again.
 * When agent integrations are served, the manual list is nested inside AgentIntegrationsPanel and
 * the add button moves from the header into the body.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.HermesLinksApi
import life.lifeos.feature.settings.integrations.AgentIntegrationsPanel
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.SettingsScreenFrame

@Composable
fun HermesScreen(openIntegration: String? = null) {
    val app = LocalAppServices.current
    val formScope = androidx.compose.runtime.rememberCoroutineScope()
    // Keyed on app, so a new model is built only when the services object changes. The enabled and
    // context lambdas run on each call, so every read sees the current config flag and session
    // values, not ones captured here.
    val model = androidx.compose.runtime.remember(app) {
        HermesModel(
            api = HermesLinksApi(app.api),
            environment = HermesEnvironment(
                enabled = { app.config.refreshIfStale().flag("hermesLinks") },
                context = {
                    HermesSessionContext.read(
                        { app.session.contextGeneration },
                        { app.session.phases().value.user?.id },
                        app.session::viewerTenantId
                    )
                },
                ledger = app.intents
            ),
            reporter = SettingsReporter.of(app)
        )
    }
    val state by model.state.collectAsStateWithLifecycle()
    var adding by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    var selected by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    // Remembered so the lambda keeps one identity. HermesLifecycle's effects capture onClear when
    // they start and are not keyed on it, so a fresh lambda on each recomposition would never
    // reach them.
    val clearTransient = androidx.compose.runtime.remember<() -> Unit> {
        {
            adding = false
            selected = null
        }
    }

    HermesLifecycle(model = model, onClear = clearTransient)
    // Runs one initial load per model instance. Later reloads come from HermesLifecycle or the
    // recheck button.
    androidx.compose.runtime.LaunchedEffect(model) { model.load() }
    val embedded = agentIntegrationsServed()
    val features by app.features.features.collectAsStateWithLifecycle()

    // Shared by both layouts. The add button appears here only when embedded, and the header
    // IconButton only when not, so exactly one control carries the "hermes-add" test id.
    val manualBody: @Composable () -> Unit = {
        InfoNote(text = text(StringKeys.settingsHermesHint))
        InfoNote(text = text(StringKeys.nativeSettingsHermesAuthorityHint))
        HermesFeedback(state = state, refresh = {
            formScope.launch { model.load() }
        })
        if (state.supported && !state.loading) {
            // Stores the link id rather than the link, so the detail sheet below looks the link up
            // again in the latest state after each reload.
            HermesList(state = state) { selected = it }
        }
        if (embedded) {
            LifeOSButton(
                title = text(StringKeys.settingsHermesManual),
                testId = "hermes-add",
                onClick = { adding = true },
                kind = ButtonKind.Outline,
                icon = IconName.PLUS,
                enabled = state.supported && !state.busy
            )
        }
    }

    // Tells the embedded grant lists whether the server offers integration ceiling groups.
    androidx.compose.runtime.CompositionLocalProvider(
        LocalCeilingGroups provides features.contains(ServerFeature.AgentIntegrationGroups)
    ) {
        SettingsScreenFrame(testId = "settings-hermes") {
            ScreenHeader(
                title = text(StringKeys.settingsHermesTitle),
                actions = {
                    if (!embedded) {
                        IconButton(
                            icon = IconName.PLUS,
                            label = text(StringKeys.settingsHermesConnect),
                            testId = "hermes-add",
                            enabled = state.supported && !state.busy,
                            onClick = { adding = true }
                        )
                    }
                }
            )
            ScrollingForm(modifier = Modifier.weight(1f)) {
                if (embedded) AgentIntegrationsPanel(openIntegration, manualBody) else manualBody()
            }
        }

        if (adding) HermesCreateSheet(model) { adding = false }
        // If a reload drops the selected id from state.links, no detail sheet shows but selected
        // stays non-null, which also keeps the setup sheet hidden.
        val linkId = selected
        linkId?.let { id ->
            val link = state.links.firstOrNull { it.id == id }
            if (link != null) {
                // On dismiss, secrets are cleared before the selection is reset.
                HermesDetailSheet(link, model) {
                    model.clearSecrets()
                    selected = null
                }
            }
        }
        // The setup sheet shows only while state.setup is set and neither the create sheet nor a
        // selection is active, so it never stacks on top of them.
        if (selected == null && !adding && state.setup != null) HermesSetupSheet(model)
    }
}

/** Clears secrets and transient sheets on stop, and reacts to presence and session changes. */
@Composable
private fun HermesLifecycle(model: HermesModel, onClear: () -> Unit) {
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    val app = LocalAppServices.current
    val session = app.session
    // Registers one observer per lifecycle owner and model. The onDispose step clears secrets as
    // well, so they don't outlive the screen leaving composition even without an ON_STOP.
    androidx.compose.runtime.DisposableEffect(lifecycleOwner, model) {
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
                model.clearSecrets()
                onClear()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            model.clearSecrets()
        }
    }
    androidx.compose.runtime.LaunchedEffect(model, app.presencePulse) {
        // Seeded with the current value, so an initial visible reading doesn't count as a change.
        // Only a false-to-true transition reloads, for example false, then true triggers
        // model.load() once.
        var wasVisible = app.presencePulse.beating.value
        app.presencePulse.beating.collect { visible ->
            if (visible && !wasVisible) model.load()
            // Each invisible emission clears, even a repeated false.
            if (!visible) {
                model.clearSecrets()
                onClear()
            }
            wasVisible = visible
        }
    }
    androidx.compose.runtime.LaunchedEffect(model, session) {
        var initial = true
        // combine emits once both flows have produced a value, then again whenever either changes.
        // Skipping that first pair avoids a second load on entry and keeps open sheets intact.
        // Later pairs clear secrets, close sheets and then reload, in that order, so the reload
        // never runs against stale secrets or an open sheet.
        combine(
            session.phases(),
            session.contextChanges
        ) { phase, context -> phase to context }
            .collect {
                // The first value only records the baseline.
                if (initial) {
                    initial = false
                    return@collect
                }
                model.clearSecrets()
                onClear()
                model.load()
            }
    }
}

@Composable
fun HermesFeedback(
    state: HermesState,
    refresh: () -> Unit
) {
    // Loading and unsupported are exclusive through else-if. The failure, uncertain and
    // code-already-issued notes below are independent and can appear together.
    if (state.loading) {
        InlineStatus(text = text(StringKeys.settingsHermesLoading), modifier = Modifier.testTag("hermes-loading"))
    } else if (!state.supported) {
        InfoNote(
            text = text(StringKeys.nativeSettingsHermesUnsupported),
            modifier = Modifier.testTag("hermes-unsupported")
        )
    }
    state.failure?.let {
        InlineStatus(
            text = LocalLocalizer.current.message(it),
            tone = InlineStatusTone.Error,
            modifier = Modifier.testTag("hermes-error")
        )
    }

    if (state.uncertain) {
        InfoNote(
            text = text(StringKeys.nativeSettingsHermesUnknownOutcome),
            modifier = Modifier.testTag("hermes-unknown-outcome")
        )
    }
    if (state.codeAlreadyIssued) {
        InfoNote(
            text = text(StringKeys.nativeSettingsHermesCodeAlreadyIssued),
            modifier = Modifier.testTag("hermes-code-already-issued")
        )
    }

    // Recheck appears only after loading, for a supported server, and is disabled while an
    // operation is busy.
    if (!state.loading && state.supported) {
        LifeOSButton(
            title = text(StringKeys.nativeSettingsHermesRecheck),
            testId = "hermes-reload",
            onClick = refresh,
            kind = ButtonKind.Secondary,
            enabled = !state.busy
        )
    }
}

@Composable
private fun HermesList(
    state: HermesState,
    open: (String) -> Unit
) {
    if (state.links.isEmpty()) {
        InfoNote(
            text = text(StringKeys.settingsHermesEmpty),
            modifier = Modifier.testTag("hermes-empty"),
            icon = IconName.LINK
        )
    } else {
        state.links.forEach { link ->
            SectionCard(title = link.name, modifier = Modifier.testTag("hermes-link-card")) {
                ListRow(
                    title = hermesStateTitle(link.state.raw),
                    testId = "hermes-link-state",
                    onClick = { open(link.id) },
                    sub = link.lastUsedAt?.let {
                        // The subtitle appears only when lastUsedAt is non-null. The formatted
                        // time fills the "time" placeholder of the string.
                        text(StringKeys.settingsHermesLastUsed, mapOf("time" to absoluteTime(it)))
                    },
                    trailing = RowTrailing.Chevron
                )
                // The peer row appears only when a peer URL exists. A missing peer name falls back
                // to the generic peer label.
                if (link.peerUrl != null) {
                    ListRow(
                        title = link.peerName ?: text(StringKeys.settingsHermesPeer),
                        sub = link.peerUrl,
                        testId = "hermes-peer-verified",
                        onClick = null
                    )
                }
                ListRow(
                    title = text(StringKeys.settingsHermesAvailableToAgents),
                    testId = "hermes-link-availability",
                    onClick = null,
                    trailing = RowTrailing.Check(link.availableToAgents)
                )
            }
        }
    }
}

/**
 * Maps the raw state string by exact match. Any other value, such as "Active" with a capital or an
 * empty string, falls back to the unknown-state text.
 */
@Composable
fun hermesStateTitle(raw: String): String =
    text(
        when (raw) {
            "active" -> StringKeys.settingsHermesActive
            "pending" -> StringKeys.settingsHermesPending
            "revoked" -> StringKeys.settingsHermesRevoked
            else -> StringKeys.nativeSettingsHermesUnknownState
        }
    )
