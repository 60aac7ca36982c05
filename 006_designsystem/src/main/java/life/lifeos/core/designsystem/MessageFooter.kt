package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.LayoutDirection

/**
 * The meta + reaction footer beneath a message row. [meta] and [reactions] are slots the
 * feature layer fills with its footer and reaction strip.
 */
@Immutable
class MessageFooter(
    val own: Boolean,
    val meta: @Composable () -> Unit,
    val reactions: @Composable () -> Unit,
)

/**
 * A message body with its footer — meta and reactions — laid out as one band below it.
 *
 * The body is aligned by [side]. The footer band sits under the body: for the user's own
 * messages reactions lead and meta trails, for others meta leads and reactions trail.
 * The band is as wide as the wider of the body and the footer row, within the constraints.
 *
 * @param side the horizontal alignment of the body within the measured width.
 */
@Composable
fun FooteredMessage(
    footer: MessageFooter,
    side: Alignment.Horizontal,
    modifier: Modifier = Modifier,
    body: @Composable () -> Unit,
) {
    // Slot order is fixed: 0 body, 1 meta, 2 reactions. A slot may emit nothing, so each is read
    // with firstOrNull.
    Layout(contents = listOf(body, footer.meta, footer.reactions), modifier = modifier) { measureables, constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val gap = Spacing.step2.roundToPx()

        // Children get zero minimums so they take their natural size; the band's own minimum is
        // applied to width and height below.
        val content = measureables[0].firstOrNull()?.measure(loose)
        val meta = measureables[1].firstOrNull()?.measure(loose)
        // The meta is measured first, so the reactions only get the width left beside it
        // (less the gap between them).
        val mineWidth = if (loose.hasBoundedWidth) {
            (loose.maxWidth - meta.widthOrZero - gap).coerceAtLeast(0)
        } else {
            Int.MAX_VALUE
        }
        // For example, with maxWidth 300, meta 80 and gap 8, the reactions get at most 212.
        val reactions = measureables[2].firstOrNull()?.measure(loose.copy(maxWidth = mineWidth))

        // The gap counts only when both sides show: meta 80 and reactions 120 with gap 8 give 208.
        val row = meta.widthOrZero + reactions.widthOrZero + if (meta.widthOrZero > 0 && reactions.widthOrZero > 0) gap else 0
        // The band spans the wider of the body and the footer row, kept within the constraints.
        val width = maxOf(content.widthOrZero, row).coerceIn(constraints.minWidth, constraints.maxWidth)
        val footerHeight = maxOf(meta.heightOrZero, reactions.heightOrZero)
        // The spacing between body and footer only applies when both have height.
        val footerTop = content.heightOrZero + if (content.heightOrZero > 0 && footerHeight > 0) Spacing.step1.roundToPx() else 0

        layout(width, (footerTop + footerHeight).coerceIn(constraints.minHeight, constraints.maxHeight)) {
            // The body is aligned by `side`; relative placement mirrors it in RTL.
            content?.placeRelative(side.align(content.width, width, LayoutDirection.Ltr), 0)
            // Own messages: reactions at the start, meta at the end; others: the reverse.
            val nearOnRight = !footer.own
            val (first, second) = if (nearOnRight) meta to reactions else reactions to meta
            first?.placeRelative(0, footerTop)
            // Pinned to the end edge, so any spare band width falls between the two.
            second?.placeRelative(width - (second.width), footerTop)
        }
    }
}

private val Placeable?.widthOrZero: Int
    get() = this?.width ?: 0

private val Placeable?.heightOrZero: Int
    get() = this?.height ?: 0
