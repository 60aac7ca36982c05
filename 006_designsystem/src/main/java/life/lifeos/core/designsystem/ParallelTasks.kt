package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A row inside a parallel-work block: a compact glyph tile, the task title,
 * its muted status line, and the shared [WorkMarker].
 */
@Composable
fun TaskProgressRow(task: TaskProgressContent, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlyphTile(icon = task.icon, visual = GlyphTileVisual.compact, tint = Palette.ink)
        // The weight lets the text take the leftover width, which keeps WorkMarker at the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            LifeOSText(
                text = task.title,
                style = TextStyle.BodyS,
                modifier = Modifier.workTextLine(TextStyle.BodyS),
                color = Palette.ink,
            )
            LifeOSText(
                text = task.status,
                style = TextStyle.Label,
                modifier = Modifier.workTextLine(TextStyle.Label),
                color = Palette.inkMuted,
            )
        }
        WorkMarker(finished = task.finished)
    }
}

/**
 * The parallel-task-progress content block: the shared [WorkSummaryHeader]
 * row, the [SegmentProgressBar], and the [TaskProgressRow] checklist, all
 * inside an [AgentWorkFrame].
 */
@Composable
fun ParallelTasks(content: ParallelTasksContent, modifier: Modifier = Modifier) {
    AgentWorkFrame(modifier = modifier) {
        // allFinished uses all(), which is true for an empty task list, so a block with no tasks
        // shows as finished.
        WorkSummaryHeader(
            summary = WorkSummary(
                title = content.title,
                subtitle = content.progress,
                finished = content.tasks.all { it.finished },
            ),
        )
        // Segments follow SegmentTone declaration order rather than task order, so finished and
        // active tasks are grouped; the count always equals the number of tasks.
        SegmentProgressBar(tones = content.segments())
        Column(modifier = Modifier.fillMaxWidth()) {
            // Rows keep the original task order, unlike the sorted segments above.
            content.tasks.forEach { TaskProgressRow(task = it) }
        }
    }
}

/** One segment per task, finished ones as [SegmentTone.Done], ordered by tone. */
fun ParallelTasksContent.segments(): List<SegmentTone> =
    tasks.map { if (it.finished) SegmentTone.Done else SegmentTone.Active }.sorted()
