package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString

/**
 * Passive banner: the tone's icon beside an optional [title] and the body
 * [text], on the tone's fill. The [BannerTone.Neutral] tone also gets a hairline
 * border.
 */
@Composable
fun Callout(
    text: AnnotatedString,
    testId: String,
    modifier: Modifier = Modifier,
    title: AnnotatedString? = null,
    tone: BannerTone = BannerTone.Info,
) {
    val look = BannerLook.of(tone)
    val shape = RoundedCornerShape(Metrics.bannerRadius)
    // Only the Neutral tone gets a border; the other tones draw on their fill
    // alone.
    val hairBorder = if (tone == BannerTone.Neutral) {
        Modifier.border(Spacing.hair, Palette.line, shape)
    } else {
        Modifier
    }
    // Background, border and padding are chained in that order so the fill and hairline share one
    // shape around the outer edge and the padding insets only the content.
    Row(
        modifier = modifier
            // Merges the banner's children into one node tagged with [testId].
            .semantics(mergeDescendants = true) {
            }
            .testTag(testId)
            .background(look.fill, shape)
            .then(hairBorder)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        LifeOSIcon(
            name = look.icon,
            size = Metrics.iconSizeCompact,
            tint = look.ink,
        )
        // A weight that doesn't fill lets long text wrap in the leftover width beside the icon
        // without stretching short text across the row.
        Column(
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // With no title, the column holds only the body, so no gap is left above it.
            title?.let {
                BasicText(
                    text = it,
                    style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
                )
            }
            BasicText(
                text = text,
                style = textStyle(TextStyle.BodyS).copy(color = Palette.ink),
            )
        }
    }
}
