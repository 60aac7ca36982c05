package life.lifeos.feature.tasks.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.RoomExecutionFailure
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.tasks.rules.TaskRoomMark

/** One execution card on a surface: the request text, an optional failure line and the route footer. The
 *  whole card is a single tappable target; its board state is exposed as the semantic state description. */
@Composable
fun TaskCard(card: ExecutionBoardCard, onOpen: () -> Unit) {
    // Resolved during composition so the semantics block below only assigns a plain string.
    val stateLabel = text(card.status.boardKey)
    // Merging descendants makes screen readers announce the whole card as one node: its texts plus
    // the board state.
    PressableRow(
        onClick = onOpen,
        modifier = Modifier
            .surface()
            .semantics(mergeDescendants = true) { stateDescription = stateLabel },
        testId = "task-board-card",
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start,
        ) {
            // The request text leads the card.
            LifeOSText(
                text = card.requestText,
                style = TextStyle.TitleS,
                color = Palette.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The failure line shows only when the card carries an actual failure.
            card.error?.let { FailureLine(it) }
            CardFooter(card)
        }
    }
}

/** The failure state line: failureText over the typed failure code. */
@Composable
private fun FailureLine(error: RoomExecutionFailure) {
    Row(
        modifier = Modifier.testTag("task-card-status"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The failure copy is looked up through the current localizer, keyed by the typed failure
        // code.
        val l = LocalLocalizer.current
        LifeOSIcon(
            name = IconName.ALERT,
            size = Metrics.iconSizeSm,
            tint = Palette.danger,
        )
        // Fixed single line: longer copy ellipsizes instead of growing the card.
        LifeOSText(
            text = l.failureText(error.code),
            style = TextStyle.Label,
            color = Palette.danger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The route footer: room mark and title on the left, the material count on the right.
 */
@Composable
private fun CardFooter(card: ExecutionBoardCard) {
    // A single route line — the room it goes to and, only when material is attached, its count.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the room line all width the count text does not take, so a long title
        // ellipsizes and the count stays whole.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A room kind with no mark shows the title without an icon. The test tag follows the
            // mark's name, so Personal becomes "task-card-kind-personal".
            TaskRoomMark.of(card.roomKind)?.let { mark ->
                LifeOSIcon(
                    name = mark.glyph,
                    size = Metrics.iconSizeSm,
                    tint = Palette.inkMuted,
                    modifier = Modifier.testTag("task-card-kind-${mark.name.lowercase()}"),
                )
            }
            LifeOSText(
                text = card.roomTitle,
                style = TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // materialCount is fractional. toLong drops any fraction, so 3.0 reaches the "count"
        // placeholder as 3. A zero count leaves the footer with the room line alone.
        if (card.materialCount > 0.0) {
            LifeOSText(
                text = text(StringKeys.tasksCardMaterials, mapOf("count" to card.materialCount.toLong())),
                style = TextStyle.Label,
                color = Palette.inkFaint,
                maxLines = 1,
            )
        }
    }
}

/** The room kind's glyph. */
private val TaskRoomMark.glyph: IconName
    get() = when (this) {
        // The when has no else branch, so a new TaskRoomMark value will not compile until it gets
        // a glyph here.
        TaskRoomMark.Personal -> IconName.PROFILE
        TaskRoomMark.Group -> IconName.USERS
        TaskRoomMark.Quick -> IconName.BUBBLE_ROUND
        TaskRoomMark.Agent -> IconName.AGENT
    }
