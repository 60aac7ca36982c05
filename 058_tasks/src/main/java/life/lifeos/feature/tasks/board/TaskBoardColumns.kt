package life.lifeos.feature.tasks.board

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.rules.TaskLaneGroup

/**
 * Kanban-style board of the task lanes. Each lane is a fixed-width column rendered with the app's own
 * themed [Palette] and typography.
 *
 * Empty lanes render a localised empty-state rather than collapsing, and the board scrolls on both axes
 * when the lanes do not fit the viewport. Column width is the named [LayoutMetrics.boardColumnWidth] token.
 */
@Composable
fun TaskBoardColumns(lanes: List<TaskLaneGroup>, model: TasksModel) {
    // One accessibility label for the whole scrolling board.
    val boardLabel = text(StringKeys.tasksBoardLabel)

    // Padding comes after both scroll modifiers, so the inset scrolls with the lanes instead of
    // staying fixed at the viewport edge.
    Row(
        modifier = Modifier
            .fillMaxSize()
            // Scrolls vertically and horizontally, so tall lanes stay reachable too.
            .verticalScroll(rememberScrollState())
            .horizontalScroll(rememberScrollState())
            .padding(start = Spacing.step4, end = Spacing.step4, top = Spacing.step3, bottom = Spacing.step4)
            .semantics { contentDescription = boardLabel }
            .testTag("tasks-board"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // Lanes appear in list order; an empty list leaves only the labelled, empty scroll area.
        for (group in lanes) {
            // A fixed width stops each column from sizing to its longest card, so lanes line up
            // whatever their content.
            BoardColumn(group, model, modifier = Modifier.width(LayoutMetrics.boardColumnWidth))
        }
    }
}

/** One lane column: a header (title + count) over its card list or an empty-state line, then the lane's more button. */
@Composable
private fun BoardColumn(group: TaskLaneGroup, model: TasksModel, modifier: Modifier) {
    Column(
        modifier = modifier.testTag("task-lane-${group.lane.rawValue}"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        LaneHeader(group = group)
        for (card in group.cards) {
            TaskCard(
                card = card,
                onOpen = { model.open(card) },
            )
            // Dismiss affordance beside the card, only on dismissible lanes.
            if (group.lane.dismissible) {
                TaskDismissAction(card = card, model = model)
            }
        }
        // The header and more button still render for an empty lane, so the column keeps its
        // place.
        if (group.cards.isEmpty()) {
            LifeOSText(
                text = text(StringKeys.tasksLaneEmpty),
                style = TextStyle.Caption,
                color = Palette.inkFaint,
                modifier = Modifier.padding(horizontal = Spacing.step1),
            )
        }
        // Shown on every lane, including empty ones.
        LaneMoreButton(group = group, model = model)
    }
}

/**
 * The lane's title + count.
 *
 * The whole row is cleared and stamped once as a heading labelled with [laneTitle], so screen-reader
 * users hear the lane's full title instead of the separate texts.
 */
@Composable
private fun LaneHeader(group: TaskLaneGroup) {
    // laneTitle takes the localizer directly, so it is read here during composition.
    val localizer = LocalLocalizer.current
    val label = localizer.laneTitle(group)
    Row(
        modifier = Modifier
            .padding(start = Spacing.step1, top = Spacing.step1, bottom = Spacing.step1)
            .clearAndSetSemantics {
                // clearAndSetSemantics drops the semantics of both child texts, so the title and
                // count are never announced separately and only this heading and label remain.
                heading()
                contentDescription = label
            },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight with fill = false lets the title shrink when space runs short, so the count label
        // beside it keeps its width inside the fixed column.
        LifeOSText(
            text = text(group.lane.titleKey),
            style = TextStyle.LabelXl,
            color = Palette.ink,
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
        )
        // The lane's count label.
        LifeOSText(
            text = group.count.label,
            style = TextStyle.LabelXl,
            color = Palette.inkFaint,
            maxLines = 1,
        )
    }
}
