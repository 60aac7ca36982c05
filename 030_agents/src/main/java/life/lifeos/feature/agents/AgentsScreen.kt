package life.lifeos.feature.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.WhileVisible
import life.lifeos.core.featurekit.agents.AgentDeletionTarget
import life.lifeos.core.featurekit.agents.DeleteAgentSheet
import life.lifeos.core.featurekit.agents.rememberAgentDeletion
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.StaleNotice
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/** Route-role name under which this screen's [AgentsModel] is retained. */
private const val AGENTS_LIBRARY_ROLE = "agents-library"

/** The agents library screen. Presentation only: its state is an [AgentsModel],
 *  built on first composition and retained via the route-role session ([rememberRouteModel]).
 *
 *  [route] supplies the key that keeps its state separate from any second mount.
 *  The list loads while the screen is visible ([WhileVisible]) and refreshes on
 *  pull-to-refresh. A failed refresh is shown as a stale notice over the data still
 *  rendered below; a failed load with no data shows an offline notice or a retry state. */
@Composable
fun AgentsScreen(
    route: Route,
    services: AgentsServices,
) {
    // The model is retained per route and role. make runs only when no model is held for that key
    // yet, so the state survives recomposition.
    val model =
        rememberRouteModel(
            route = route,
            role = AGENTS_LIBRARY_ROLE,
            create = { AgentsModel(services) },
        )
    // Collection follows the lifecycle, so state is not gathered while the host is below the
    // started state.
    val state by model.state.collectAsStateWithLifecycle()
    // Retries launched here belong to this composition and are cancelled when the screen leaves
    // it.
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current

    // Start the model while the screen is visible and stop it when it leaves.
    WhileVisible(model, start = model::start, stop = model::stop)

    // The pane scrolls so the content below the header stays reachable.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(modifier = Modifier.fillMaxSize().background(Palette.surface)) {
            SectionRoot(text(StringKeys.messengerAgentsLibraryTitle)) {
                // Creating is disabled whenever rememberCanWrite() reports false.
                IconButton(
                    icon = IconName.PLUS,
                    label = text(StringKeys.messengerAgentsLibraryCreate),
                    testId = "agent-library-create",
                    enabled = rememberCanWrite(),
                    onClick = model::create,
                )
            }
            // weight(1f) gives the refreshable area all the height left below the header, which
            // the inner verticalScroll needs a bounded size for.
            RefreshableBox(onRefresh = { model.reload() }, modifier = Modifier.weight(1f)) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .readableColumn()
                            .padding(Spacing.step4),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step4),
                ) {
                    // A refresh failure is an actionable alert over the list still rendered below.
                    state.refreshFailure?.let { error ->
                        val retry: () -> Unit = { scope.launch { model.reload() } }
                        // Both the notice's own retry and the banner's retry action run the same
                        // retry lambda.
                        StaleNotice(
                            notice =
                                SnapshotNotice(
                                    failure = error,
                                    savedAt = state.savedAt,
                                    refusal = localizer.message(error),
                                ),
                            testId = "agent-library-stale",
                            retry = retry,
                        ) {
                            Banner(
                                text =
                                    text(
                                        StringKeys.messengerAgentsLibraryLoadFailed,
                                        mapOf("error" to localizer.message(error)),
                                    ),
                                testId = "agent-library-retry",
                                tone = BannerTone.Error,
                                action =
                                    BannerAction(
                                        title = text(StringKeys.commonRetry),
                                        testId = "agent-library-retry-action",
                                        onClick = retry,
                                    ),
                            )
                        }
                    }
                    // The body is composed after any stale notice, so on a refresh failure the
                    // notice sits above the content still shown.
                    AgentsContent(state = state, model = model)
                }
            }
        }
    }

    // Sheets are composed outside the scrolling column and outside the LocalOnSurface provider, so
    // they neither scroll with the list nor see LocalOnSurface set to true.
    AgentsOverlays(state = state, model = model)
}

// Placeholder rows shown while the list loads.
private const val SKELETON_ROWS = 4

/** The body for the current load phase: skeletons, a failure state, or the list. */
@Composable
private fun AgentsContent(
    state: AgentsModel.State,
    model: AgentsModel,
) {
    // This scope is separate from the screen's scope, so reloads started from the failure states
    // are cancelled when this body leaves composition.
    val scope = rememberCoroutineScope()
    when (val phase = state.phase) {
        AgentsModel.Phase.Loading -> {
            RowSkeletons(
                label = text(StringKeys.messengerAgentsLibraryLoading),
                rows = SKELETON_ROWS,
            )
        }
        is AgentsModel.Phase.Failed -> {
            // A connection failure offers only an offline retry. Any other error shows its
            // localized message with a retry action.
            if (phase.error.isConnectionFailure()) {
                OfflineNotice(
                    testId = "agent-library-offline",
                    retry = { scope.launch { model.reload() } },
                )
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = text(StringKeys.messengerAgentsLibraryLoadFailed, mapOf("error" to LocalLocalizer.current.message(phase.error))),
                    testId = "agent-library-retry",
                    actionTitle = text(StringKeys.commonRetry),
                    onAction = { scope.launch { model.reload() } },
                )
            }
        }
        AgentsModel.Phase.Ready -> AgentsList(state = state, model = model)
    }
}

/**
 * Hosts the three sheets the list's actions open, each driven by [AgentsModel.State].
 */
@Composable
fun AgentsOverlays(
    state: AgentsModel.State,
    model: AgentsModel,
) {
    // Each sheet shows while its state field is non-null. Dismissing passes null back to the model
    // to close it.
    state.prompting?.let { agent ->
        AgentPromptSheet(agent = agent, parent = model, onDismiss = { model.prompt(null) })
    }

    state.renaming?.let { agent ->
        RenameAgentSheet(agent = agent, parent = model, onDismiss = { model.rename(null) })

    }

    // The deletion session is remembered inside this block, so it is dropped once deleting becomes
    // null.
    state.deleting?.let { agent ->
        // [rememberAgentDeletion] owns the deletion session for the sheet's lifetime.
        val deletion =
            rememberAgentDeletion(
                target = AgentDeletionTarget(id = agent.id, name = agent.name),
                services = model.services.deletion,
            )
        // Dismissing only clears the pending delete. onDeleted reports the removed agent back to
        // the library model.
        DeleteAgentSheet(
            model = deletion,
            onDeleted = { model.deleted(agent) },
            onDismiss = { model.confirmDelete(null) },
        )
    }
}
