package life.lifeos.feature.tasks.board

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.feature.tasks.rules.TaskLaneGroup

/** Start indent that lines a row's dismiss action up with the row text: a spacing step plus the
 * compact icon size. */
private val ROW_TEXT_INDENT = Spacing.step3 + Metrics.iconSizeCompact

/** One lane: its header, its cards as rows on a full-width surface (each with a dismiss action when
 * the lane is dismissible), then the lane's "more" button. */
@Composable
fun TaskLaneSection(
    group: TaskLaneGroup,
    model: TasksModel,
) {
    val lane = group.lane
    // The tag carries the lane's raw value, so each lane's column can be found on its own in
    // tests.
    Column(modifier = Modifier.testTag("task-lane-${lane.rawValue}")) {
        SectionHeader(text(lane.titleKey))
        Column(
            modifier =
                Modifier
                    .padding(horizontal = Spacing.step4)
                    .fillMaxWidth()
                    .surface(),
        ) {
            // An empty card list still draws the header, an empty surface and the more button.
            group.cards.forEach { card ->
                TaskListRow(
                    card = card,
                    lane = lane,
                    onOpen = { model.open(card) },
                )
                // The dismiss action sits below its row on the same surface, indented so it starts
                // where the row text starts.
                if (lane.dismissible) TaskDismissAction(card, model, Modifier.padding(start = ROW_TEXT_INDENT, bottom = Spacing.step2))
            }
        }
        // Placed outside the surface, with the same horizontal padding so it lines up with the
        // cards.
        LaneMoreButton(group, model, Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2))
    }
}
