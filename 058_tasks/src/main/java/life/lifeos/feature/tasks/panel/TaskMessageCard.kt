/*
 * Renders task messages in two forms: a result shown full width with selectable text and artifact
 * rows, and a discussion note in a bubble whose side depends on whether the author is the current
 * user. Both read text and artifacts from a RoomMessage and pass roomId and the message id to
 * MessageArtifacts. Empty text and null or empty artifact lists are skipped. Notes show a time
 * only when the server timestamp parses.
 */
package life.lifeos.feature.tasks.panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.artifacts.ArtifactCardLayout
import life.lifeos.core.artifacts.MessageArtifacts
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate

/** The task's result message: full-width selectable text with its artifacts laid out in rows. */
@Composable
fun TaskResult(message: RoomMessage, roomId: String) {
    Column(
        modifier = Modifier.fillMaxWidth().testTag("task-panel-result"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        if (message.text.isNotEmpty()) {
            SelectionContainer { LifeOSText(message.text, TextStyle.BodyL, color = Palette.ink) }
        }
        val arts = message.artifacts
        if (!arts.isNullOrEmpty()) {
            // The result is always rendered as not the user's own, with artifacts in the Rows
            // layout rather than MessageArtifacts' default.
            MessageArtifacts(
                artifacts = arts,
                roomId = roomId,
                messageId = message.id,
                isOwn = false,
                layout = ArtifactCardLayout.Rows,
            )
        }
    }
}

/** One discussion note: a bubble aligned by own-vs-other side,
 *  with the author's name for others' notes and the timestamp underneath. */
@Composable
fun TaskNote(message: RoomMessage, roomId: String) {
    val own = message.author.isSelf
    val clock = rememberTimeFormat()
    // Keyed on both the timestamp and the formatter, so the text is recomputed when either changes
    // rather than on every recomposition.
    val timeText = remember(message.createdAt, clock) {
        // A null parse makes timeText null, which hides the time line below.
        ServerDate.parse(message.createdAt)?.let { clock.clock(it) }
    }
    Column(
        modifier = Modifier.fillMaxWidth().testTag("task-discussion-note"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = if (own) Alignment.End else Alignment.Start,
    ) {
        Bubble(own = own) {
            // Own notes carry no name because the bubble's side already marks them.
            if (!own) LifeOSText(message.author.displayName, TextStyle.LabelL, color = Palette.ink)
            if (message.text.isNotEmpty()) {
                SelectionContainer { LifeOSText(message.text, TextStyle.Body, color = Palette.ink) }
            }
            val arts = message.artifacts
            if (!arts.isNullOrEmpty()) {
                MessageArtifacts(artifacts = arts, roomId = roomId, messageId = message.id, isOwn = own)
            }
        }
        // An unparseable or missing timestamp leaves only the bubble.
        if (timeText != null) MetaText(timeText)
    }
}
