package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The chevron button with its unseen-count badge. It holds the last non-zero `unseen`
 * so a departing badge keeps its numeral.
 */
@Composable
private fun ScrollToLatestButton(
    jump: LatestJumpState,
    onClick: () -> Unit,
    still: Boolean,
) {
    // Keep showing the LAST non-zero value while the badge animates out; adopt the new
    // count whenever it is above zero.
    val shownUnseen = remember { intArrayOf(jump.unseen) }
    if (jump.unseen > 0) shownUnseen[0] = jump.unseen

    Box(contentAlignment = Alignment.TopCenter) {
        IconButton(
            icon = IconName.CHEVRON_DOWN, // “scroll DOWN to the latest”
            label = latestJumpLabel(jump.unseen),
            testId = jump.testId,
            onClick = onClick,
            kind = IconButtonKind.Tinted,
        )
        // The numeral animates out on its own `AnimatedVisibility` over the held count.
        // `clearAndSetSemantics {}`: only the button and its own label speak.
        AnimatedVisibility(
            visible = jump.unseen > 0,
            modifier = Modifier
                .offset(y = -Spacing.step2) // lifted by Spacing.step2
                .testTag("${jump.testId}-badge")
                .clearAndSetSemantics { },
            enter = appear(still),
            exit = vanish(still),
        ) {
            Badge(count = shownUnseen[0])
        }
    }
}

/** The accessibility label, with the unseen count when there is one. */
@Composable
fun latestJumpLabel(unseen: Int): String =
    if (unseen > 0) text(StringKeys.conversationHistoryScrollToLatestWithCount, mapOf("count" to unseen))
    else text(StringKeys.conversationHistoryScrollToLatest)

/**
 * The “jump to the newest message” affordance: a tinted down-chevron [IconButton] with
 * a badge counting messages that arrived while scrolled back.
 *
 * It is hidden while [LatestJumpState.visible] is false. Under reduce-motion it appears
 * and disappears without animation.
 */
@Composable
fun LatestJump(
    jump: LatestJumpState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val still = reduceMotion()
    AnimatedVisibility(
        visible = jump.visible,
        modifier = modifier.padding(Spacing.step4),
        enter = appear(still),
        exit = vanish(still),
    ) {
        ScrollToLatestButton(jump = jump, onClick = onClick, still = still)
    }
}

/** Reduce-motion: no transition; otherwise scale and fade in. */
private fun appear(still: Boolean): EnterTransition =
    if (still) EnterTransition.None
    else scaleIn(animationSpec = Motion.ease()) + fadeIn(animationSpec = Motion.ease())

private fun vanish(still: Boolean): ExitTransition =
    if (still) ExitTransition.None
    else scaleOut(animationSpec = Motion.ease()) + fadeOut(animationSpec = Motion.ease())
