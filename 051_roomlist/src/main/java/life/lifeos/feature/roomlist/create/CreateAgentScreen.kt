package life.lifeos.feature.roomlist.create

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.AppRoomListContext

/**
 * The create-Agent screen: builds a [CreateAgentModel] for the route entry, disposes it when the
 * route goes away, routes Back to [CreateAgentModel.close] and renders [CreateAgentForm].
 */
@Composable
public fun CreateAgentScreen(
    route: Route,
    destination: AgentDestination,
) {
    val services = LocalAppServices.current
    // The model is built once for this route entry under the "create-agent" tag and disposed when
    // the route goes away. Build uses the services captured above.
    val model =
        rememberRouteModel(
            route = route,
            role = "create-agent",
            close = CreateAgentModel::dispose,
            create = { CreateAgentModel(AppRoomListContext(services), services.featureScope("create-agent"), destination) },
        )
    // Back closes the create flow through the model.
    BackHandler(onBack = model::close)
    CreateAgentForm(model)
}

/**
 * The create-Agent form: a header, the destination hint, the agent fields, the create error with a
 * retry hint, and a pinned submit action that launches [CreateAgentModel.submit] in the model's scope.
 */
@Composable
public fun CreateAgentForm(model: CreateAgentModel) {
    // Collection pauses while the lifecycle is below STARTED, so draft changes made meanwhile show
    // up on return. Busy, canSubmit and error below all read this one snapshot, so they agree
    // within a frame.
    val draft by model.draft.collectAsStateWithLifecycle()
    // Children render as on-surface content.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Palette.surface)
                .testTag("agent-create"),
        ) {
            ScreenHeader(title = text(StringKeys.agentsCreateTitle))
            // The scrollable field region; the ActionBar below stays pinned.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .formListColumn(),
            ) {
                // The hint and the submit title both follow model.destination, so Chat and Group
                // differ on this screen only in these strings.
                ListParagraph(text = text(model.destination.hint()))
                Column(
                    Modifier.padding(start = Spacing.step4, end = Spacing.step4, top = Spacing.step2, bottom = Spacing.step4),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step5),
                ) {
                    AgentFields(model, draft)
                    // The error and its retry hint are composed only while draft.error is
                    // non-null, so clearing the error removes both.
                    draft.error?.let { error ->
                        Column(Modifier.testTag("agent-create-error"), verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
                            InlineStatus(
                                text = LocalLocalizer.current.message(error),
                                tone = InlineStatusTone.Error,
                            )
                            // Retry hint shown beside the error above.
                            StatusLine(text(StringKeys.agentsCreateRetryHint))
                        }
                    }
                }
            }
            // The submit action, pinned below the scrolling fields.
            ActionBar(
                primary =
                    ActionBarItem(
                        title = text(if (draft.busy) StringKeys.agentsCreateBusy else model.destination.submitTitle()),
                        testId = "agent-create-submit",
                        onClick = { model.scope.launch { model.submit() } },
                    ),
                // The busy state is shown on the action itself.
                busy = draft.busy,
                enabled = draft.canSubmit,
            )
        }
    }
}

/**
 * This expression-bodied when must be exhaustive, so a new AgentDestination fails to compile here
 * until it gets a hint key.
 */
private fun AgentDestination.hint() =
    when (this) {
        AgentDestination.Chat -> StringKeys.agentsCreateHint
        AgentDestination.Group -> StringKeys.agentsCreateHintGroup
    }

/**
 * This must be exhaustive too, so each new AgentDestination also needs its own submit title key.
 */
private fun AgentDestination.submitTitle() =
    when (this) {
        AgentDestination.Chat -> StringKeys.agentsCreateSubmit
        AgentDestination.Group -> StringKeys.agentsCreateSubmitGroup
    }
