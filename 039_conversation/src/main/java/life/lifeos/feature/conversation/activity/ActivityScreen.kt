/*
 * Renders a room's activity screen. A model is created for the route and started, and its timeline
 * state and phase are reduced to a view. Only the Ready view builds an ActivityBoard, which feeds
 * the header, a Now/History segmented control and the selected tab. Any other view shows a
 * placeholder with a refresh action. The selected tab is held in the model's tab flow: the control
 * writes to it and the screen re-collects it. Task rows are keyed by task id, so each row's
 * composition stays with its task when lists change.
 */
package life.lifeos.feature.conversation.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.isAgentRoom
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.RoomActivityRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ActivityBoard
import life.lifeos.feature.conversation.logic.ActivityTask
import life.lifeos.feature.conversation.model.ModelContext

@Composable
fun ActivityScreen(route: RoomActivityRoute) {
    val services = LocalAppServices.current
    // The route and the "activity" tag are handed to rememberRouteModel together with
    // ActivityModel::close. The lambda builds the model from the room id and a ModelContext
    // wrapping the app services.
    val model = rememberRouteModel(route, "activity", ActivityModel::close) {
        ActivityModel(route.roomId, ModelContext(services))
    }
    // Keyed on the model instance, so start runs when this model first enters composition and
    // again only if a different model is returned.
    LaunchedEffect(model) { model.start() }
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val phase by model.timeline.phase.collectAsStateWithLifecycle()
    // Recomputed on every recomposition from the latest state and phase. This lets a phase change
    // alone switch between Ready and the placeholder.
    val view = ActivityModel.view(state, phase)

    Column(
        Modifier.fillMaxSize().background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(text(StringKeys.nativeActivityTitle))
        when (view) {
            ActivityView.Ready -> {
                // Remembered against state, so a recomposition caused only by a phase change
                // reuses the existing board instead of rebuilding it.
                val board = remember(state) { ActivityModel.board(state) }
                ActivityContent(model, board)
            }
            else -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                ActivityPlaceholder(view, LocalLocalizer.current, model::refresh)
            }
        }
    }
}

@Composable
private fun ColumnScope.ActivityContent(model: ActivityModel, board: ActivityBoard) {
    val screenTab by model.tab.collectAsStateWithLifecycle()
    val tabs = listOf(
        TabItem(ActivityModel.Tab.Now, text(StringKeys.nativeActivityNow), "now"),
        TabItem(ActivityModel.Tab.History, text(StringKeys.nativeActivityHistory), "history"),
    )
    // The ColumnScope receiver is what allows weight here. The box takes the remaining height
    // below the screen header and scrolls, so the header stays fixed while the content moves.
    Box(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
        Column(
            Modifier.readableColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        ) {
            ActivityHeader(model, board)
            // Selecting a segment assigns model.tab directly. The new value comes back through
            // screenTab and switches the tab shown below.
            SegmentedControl(
                tabs, screenTab, { model.tab.value = it }, "activity-tabs", Modifier.fillMaxWidth(),
            )
            when (screenTab) {
                ActivityModel.Tab.Now -> NowTab(model, board)
                ActivityModel.Tab.History -> HistoryTab(model, board)
            }
        }
    }
}

@Composable
private fun ActivityHeader(model: ActivityModel, board: ActivityBoard) {
    val room by model.room.collectAsStateWithLifecycle()
    Column(
        Modifier.fillMaxWidth().semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar and title appear only once room info is non-null. The status line below is always
        // shown.
        room?.let { info ->
            val avatar =
                if (info.isAgentRoom && info.purpose != RoomInfoPurpose.Agent) AvatarContent.Lifeos
                else info.avatarContent
            AvatarStamp(avatar, Modifier, AvatarSize.Hero)
            LifeOSText(info.title, TextStyle.Display, color = Palette.ink, textAlign = TextAlign.Center)
        }
        // The count placeholder takes the size of the working list. For example, 3 working tasks
        // give the working text with count 3, while 0 gives the idle text.
        val status = if (board.working.isEmpty()) {
            text(StringKeys.nativeActivityIdle)
        } else {
            text(StringKeys.nativeActivityWorking, mapOf("count" to board.working.size))
        }
        LifeOSText(status, TextStyle.Body, color = Palette.inkMuted, textAlign = TextAlign.Center)
    }
}

@Composable
private fun NowTab(model: ActivityModel, board: ActivityBoard) {
    // The empty state appears only when the board is idle and has no recent done tasks. The
    // sections after it are still called but draw nothing for empty lists, and the footer is
    // always shown.
    if (board.isIdle && board.recentDone.isEmpty()) {
        EmptyState(IconName.TASKS, text(StringKeys.nativeActivityIdle), "activity-empty")
    }
    TaskSection(text(StringKeys.tasksGroupWork), board.working) { ActivityWorkCard(it, model) }
    // marked = true puts an accent dot before this heading, so decisions stand out from the other
    // two sections.
    TaskSection(text(StringKeys.nativeActivityDecision), board.decisions, marked = true) {
        ActivityDecisionCard(it, open = { model.open(it) })
    }
    TaskSection(text(StringKeys.tasksGroupAnswered), board.recentDone) {
        ActivityDoneRow(it, open = { model.open(it) })
    }

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        Hairline()
        LifeOSText(text(StringKeys.nativeActivityFooter), TextStyle.BodyL, color = Palette.inkMuted)
        LifeOSButton(
            text(StringKeys.nativeActivityBackToChat), "activity-back-to-chat", model::backToChat,
            kind = ButtonKind.Secondary, fullWidth = true,
        )
    }
}

@Composable
private fun HistoryTab(model: ActivityModel, board: ActivityBoard) {
    // The empty message is added when history is empty; the column after it then has no rows to
    // draw.
    if (board.history.isEmpty()) {
        EmptyState(IconName.TASKS, text(StringKeys.nativeActivityHistoryEmpty), "activity-history-empty")
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        board.history.forEach { task ->
            key(task.id) { ActivityDoneRow(task, open = { model.open(task) }) }
        }
    }
}

@Composable
private fun TaskSection(
    title: String,
    tasks: List<ActivityTask>,
    marked: Boolean = false,
    row: @Composable (ActivityTask) -> Unit,
) {
    // An empty list draws nothing at all, heading included, so callers can pass any list without
    // checking it first.
    if (tasks.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2), horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.semantics { heading() },
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (marked) Box(Modifier.size(Spacing.step3).background(Palette.accent, CircleShape))
            LifeOSText(title, TextStyle.Title, color = Palette.ink)
        }
        // key(task.id) ties each row's composition state to its task rather than to its position
        // in the list.
        tasks.forEach { task -> key(task.id) { row(task) } }
    }
}
