/*
 * Builds a task panel page that shows a task's context or its discussion, plus an ask sheet laid
 * over the page for proposing the task. TaskPanelScreen creates one TaskPanelModel per route and
 * hands its start and stop to WhileVisible. TaskPanelPage reads the model's state and its proposal
 * state. It uses them to pick a tab body, to enable the ask button and to title the sheet. The
 * discussion tab falls back to TaskPanelPlaceholder, which shows either a loading indicator or an
 * error banner whose retry calls the model's reload.
 */
package life.lifeos.feature.tasks.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.WhileVisible
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.proposal.TaskAskSheet

/**
 * Task panel page with context and discussion tabs and an ask sheet for
 * proposing the task.
 */
@Composable
fun TaskPanelScreen(route: TaskRoute, services: TasksServices) {
    // The scope lives as long as this composable stays in composition, so the model built with it
    // keeps the same scope across recompositions.
    val scope = rememberCoroutineScope()
    // Keyed on route, so a new route builds a fresh model, while recomposition with the same route
    // reuses the existing one.
    val model = remember(route) { TaskPanelModel(route, services, scope) }
    // Passes the model with its start and stop methods, so WhileVisible decides when the model
    // runs rather than this screen.
    WhileVisible(model, model::start, model::stop)
    TaskPanelPage(model)
}

@Composable
fun TaskPanelPage(model: TaskPanelModel) {
    // Both flows are collected with lifecycle awareness, so the page recomposes whenever the task
    // state or the proposal state changes.
    val state by model.state.collectAsStateWithLifecycle()
    val proposalState by model.proposal.state.collectAsStateWithLifecycle()
    // Keyed on the model, so the sheet starts closed again whenever a new model is built for a new
    // route. Plain remember does not survive configuration changes.
    var askSheetOpen by remember(model) { mutableStateOf(false) }
    // Every descendant reading LocalOnSurface gets true here.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(Modifier.fillMaxSize().background(Palette.surface)) {
            // The subtitle is omitted when the task or its room has not loaded yet. The ask button
            // is disabled while the sheet is open. Otherwise it is enabled when the task allows
            // proposing or a proposal already exists. With no task loaded, canPropose == true is
            // false, so only an existing proposal enables it.
            ScreenHeader(
                title = text(StringKeys.conversationTaskPanelTitle),
                subtitle = state.task?.room?.title,
                actions = {
                    IconButton(
                        icon = IconName.LIFEOS,
                        label = text(StringKeys.nativeTasksAskTitle),
                        testId = "task-panel-ask",
                        onClick = { askSheetOpen = true },
                        tint = Palette.surfaceLogoCircle,
                        enabled = !askSheetOpen && (state.task?.canPropose == true ||
                            proposalState.proposal != null),
                    )
                },
            )
            // weight gives this box all the height left below the header. The sheet is drawn later
            // in the box, so it sits on top of the tab column.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Column(
                    Modifier.fillMaxSize().then(
                        // Hide the page from accessibility while the ask sheet covers it.
                        if (askSheetOpen) Modifier.clearAndSetSemantics {}
                        else Modifier,
                    ),
                ) {
                    SegmentedControl(
                        items = listOf(
                            TabItem(
                                TaskPanelModel.Tab.Context,
                                text(StringKeys.conversationTaskPanelTabContext),
                                "context",
                            ),
                            TabItem(
                                TaskPanelModel.Tab.Discussion,
                                text(StringKeys.conversationTaskPanelTabDiscussion),
                                "discussion",
                            ),
                        ),
                        selection = state.tab,
                        onSelect = model::select,
                        testId = "task-panel-tab",
                        modifier = Modifier.fillMaxWidth().padding(
                            start = Spacing.step4,
                            top = Spacing.step2,
                            end = Spacing.step4,
                            bottom = Spacing.step3,
                        ),
                    )
                    // Fills the height remaining below the tab control.
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        val discussion = state.discussion
                        // The Context tab always shows the context view, even before the
                        // discussion loads. For Discussion, the view appears only once discussion
                        // is non-null. Until then, the placeholder shows either loading or the
                        // failure.
                        when {
                            state.tab == TaskPanelModel.Tab.Context -> TaskContextView(model, state)
                            discussion != null -> TaskDiscussionView(discussion)
                            else -> TaskPanelPlaceholder(state, model)
                        }
                    }
                }
                if (askSheetOpen) {
                    // The title falls back to an empty string when the task or its request is
                    // missing. Dismissing only clears the local flag.
                    TaskAskSheet(
                        model = model.proposal,
                        title = state.task?.request?.text.orEmpty(),
                        onDismiss = { askSheetOpen = false },
                    )
                }
            }
        }
    }
}

@Composable
fun TaskPanelPlaceholder(state: TaskPanelModel.State, model: TaskPanelModel) {
    // This scope is owned by the placeholder, so a reload launched from it ends if the placeholder
    // leaves composition.
    val scope = rememberCoroutineScope()
    val failure = state.failure
    // A failure takes priority over loading. Loading shows only while no failure is recorded.
    if (failure != null) {
        Banner(
            text = LocalLocalizer.current.message(failure),
            testId = "task-panel-retry",
            modifier = Modifier.padding(Spacing.step4),
            tone = BannerTone.Error,
            action = BannerAction(
                title = text(StringKeys.conversationTaskPanelRetry),
                testId = "task-panel-retry-action",
                onClick = {
                    scope.launch {
                        // reload is called inside a coroutine, because the banner's onClick is a
                        // plain callback.
                        model.reload()
                    }
                },
            ),
        )
    } else {
        // Centres the loading indicator in the full tab body area.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LoadingState(label = text(StringKeys.conversationTaskPanelOpening))
        }
    }
}
