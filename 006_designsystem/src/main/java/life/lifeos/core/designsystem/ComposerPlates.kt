package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * A reply plate: a raised plate with an accent vertical bar, an optional leading icon,
 * the title and message preview, and a dismiss action.
 *
 * Token-only: [surface] + [Metrics.replyRadius], [ChatMetrics.plateBar], copy steps,
 * [IconButton]; no ad-hoc elevation or sizes.
 */
@Composable
fun ReplyPreview(
    title: String,
    text: String,
    dismiss: ChatAction,
    modifier: Modifier = Modifier,
    icon: IconName? = null,
) {
    // IntrinsicSize.Min caps the row at its tallest child's height, so the bar's fillMaxHeight
    // matches the texts instead of stretching to the parent's max height.
    Plate(
        modifier = modifier.height(IntrinsicSize.Min),
        start = Spacing.step3,
        gap = Spacing.step3,
        dismiss = dismiss,
    ) {
        Box(
            modifier = Modifier
                .width(ChatMetrics.plateBar)
                .fillMaxHeight()
                .background(Palette.accent, PillShape),
        )
        // With no icon no child is emitted, and spacedBy adds no extra gap for it.
        icon?.let {
            LifeOSIcon(it, size = Metrics.iconSizeCompact, tint = Palette.inkSecondary)
        }
        // The weight gives the texts all width left over by the bar, icon and dismiss button, so
        // long copy truncates with an ellipsis rather than pushing the button off the plate.
        PlateTexts(title to Palette.accent, text, ChatMetrics.plateTextGap, Modifier.weight(1f))
    }
}

/**
 * A mark/quote plate: a raised plate with the title, the quoted text and a dismiss action.
 *
 * Token-only: [surface] + [Metrics.replyRadius], [ChatMetrics.plateMinHeight], copy
 * spacing ([Spacing.step1]/[Spacing.step2]), [IconButton]; no ad-hoc elevation or sizes.
 */
@Composable
fun MarkQuotePlate(
    title: String,
    text: String,
    dismiss: ChatAction,
    modifier: Modifier = Modifier,
) {
    // No child here fills the height, so a minimum height is enough to keep the plate from
    // shrinking below the token size.
    Plate(
        modifier = modifier.heightIn(min = ChatMetrics.plateMinHeight),
        start = Spacing.step2,
        gap = Spacing.step2,
        dismiss = dismiss,
    ) {
        PlateTexts(title to Palette.ink, text, Spacing.step1, Modifier.weight(1f))
    }
}

/** The shared reference shell: a raised [surface] row with a trailing dismiss [IconButton]. */
@Composable
private fun Plate(
    dismiss: ChatAction,
    modifier: Modifier,
    start: Dp,
    gap: Dp,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Raised, RoundedCornerShape(Metrics.replyRadius))
            .padding(start, Spacing.step2, Spacing.step1, Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Caller content always comes first, so the dismiss button stays at the trailing edge.
        content()
        IconButton(
            icon = IconName.CLOSE,
            label = dismiss.label,
            testId = dismiss.testId,
            kind = IconButtonKind.Dismiss,
            onClick = dismiss.perform,
        )
    }
}

/** The title over the preview text, each on a single truncating line. */
@Composable
private fun PlateTexts(
    title: Pair<String, Color>,
    text: String,
    gap: Dp,
    modifier: Modifier,
) {
    // Both lines are capped at one line, so the plate's height does not grow with long titles or
    // previews.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(gap)) {
        LifeOSText(
            text = title.first,
            style = TextStyle.Label,
            color = title.second,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        LifeOSText(
            text = text,
            style = TextStyle.Label,
            color = Palette.inkSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
