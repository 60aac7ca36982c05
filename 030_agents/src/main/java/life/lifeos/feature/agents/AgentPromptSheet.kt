/*
 * Shows one agent's prompt in a scrollable sheet. AgentPromptSheet builds an AgentPromptModel tied
 * to the agent, collects its state and starts a load. PromptContent then shows one of three
 * things: the loaded detail, an error banner with a retry action, or a loading row. PromptDocument
 * shows the prompt text as a selectable block under a heading.
 */
package life.lifeos.feature.agents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

@Composable
public fun AgentPromptSheet(
    agent: AgentSummary,
    parent: AgentsModel,
    onDismiss: () -> Unit,
) {
    // Keyed on agent, so a different agent gets a fresh model; that also restarts the
    // LaunchedEffect below, which is keyed on the model, so load runs again for the new agent.
    val model = remember(agent) { AgentPromptModel(agent, parent) }
    // Collection pauses while the lifecycle is below STARTED, so state updates are not consumed
    // while the sheet is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    LaunchedEffect(model) { model.load() }

    // Until a detail has loaded, the header falls back to the summary's name, so the title is
    // never blank while loading or after a failure.
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(state.detail?.name ?: agent.name),
        style = SheetStyle(true),
    ) {
        // The padding is on this outer column, so it stays fixed while only the inner column
        // scrolls.
        Column(
            modifier = Modifier.padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            ) {
                PromptContent(state = state, model = model)
            }
        }
    }
}

@Composable
private fun PromptContent(
    state: AgentPromptModel.State,
    model: AgentPromptModel,
) {
    // The scope is tied to this composable's place in composition, so a retry load still running
    // is cancelled if PromptContent leaves composition.
    val scope = rememberCoroutineScope()
    val detail = state.detail
    val failure = state.failure
    // Branch order matters: a present detail wins even if a failure is also set, and only when
    // both are null does the loading row show.
    when {
        detail != null -> {
            InlineStatus(
                text = text(detail.status.textKey),
                tone = InlineStatusTone.Status,
            )
            InfoNote(text = text(StringKeys.agentsDocumentsPromptHint))
            PromptDocument(
                title = StringKeys.agentsDocumentsPromptTitle,
                body = detail.prompt,
            )
        }

        failure != null -> {
            // The localized failure message fills the "error" placeholder of the string. Retry
            // calls load again rather than rebuilding the model.
            Banner(
                text = text(
                    StringKeys.messengerAgentsLibraryDocumentsFailed,
                    arguments = mapOf("error" to LocalLocalizer.current.message(failure)),
                ),
                tone = BannerTone.Error,
                testId = "agent-library-documents-retry",
                action = BannerAction(
                    title = text(StringKeys.commonRetry),
                    testId = "agent-library-documents-retry-action",
                    onClick = { scope.launch { model.load() } },
                ),
            )
        }

        else -> {
            // The minimum height keeps the loading row as tall as an action row.
            LoadingState(
                label = text(StringKeys.messengerAgentsLibraryDocumentsLoading),

                modifier = Modifier.heightIn(min = Metrics.actionRowHeight),
            )
        }
    }
}

@Composable
private fun PromptDocument(
    title: StringKey,
    body: String,
) {
    // The title gets heading semantics, so screen readers can jump to it.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        LifeOSText(
            text = text(title),
            style = TextStyle.Title,
            color = Palette.ink,
            modifier = Modifier.semantics { heading() },
        )
        // SelectionContainer lets the user select and copy the prompt body, which plain text would
        // not allow.
        SelectionContainer {
            LifeOSText(
                text = body,
                style = TextStyle.BodyL,
                color = Palette.ink,
                modifier = Modifier
                    .fillMaxWidth()
                    .surface(SurfaceTone.Sunken, TileShape)
                    .padding(Spacing.step3),
            )
        }
    }
}
