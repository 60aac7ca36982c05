/*
 * Renders a fixed-width card from a HelperCardText: an optional header image, then a padded column
 * with an optional title, the body text and an optional link. HelperCard owns the outer frame and
 * chooses which slots to show. HelperImage and HelperLink each draw one optional slot. One shared
 * rounded shape keeps the shadow, clipping and border outlines aligned.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

/**
 * The presentational helper card. Optional [HelperCardText.image] is a
 * non-interactive header media slot. Optional [HelperCardText.link] renders
 * a clickable link below the body text.
 */
@Composable
fun HelperCard(
    content: HelperCardText,
    modifier: Modifier = Modifier,
) {
    // Clip comes after elevation, so only the border and the content, including the header image,
    // are cut to the rounded shape.
    Column(
        modifier = modifier
            .width(Metrics.helperCardWidth)
            .elevation(Elevation.overlay, HelperCardShape, fill = Palette.surfaceElevated)
            .clip(HelperCardShape)
            .border(Spacing.hair, Palette.borderSubtle, HelperCardShape),
    ) {
        // With no image, the padded column starts right under the card's top edge.
        content.image?.let { HelperImage(it) }
        Column(
            modifier = Modifier.padding(
                start = Spacing.step4,
                top = ChromeMetrics.helperCardPaddingTop,
                end = Spacing.step4,
                bottom = Spacing.step4,
            ),
            verticalArrangement = Arrangement.spacedBy(ChromeMetrics.helperCardGap),
        ) {
            // A blank title is left out entirely, so spacedBy adds no empty gap above the body.
            if (content.title.isNotEmpty()) {
                LifeOSText(
                    text = content.title,
                    style = TextStyle.TitleS,
                    color = Palette.ink,
                )
            }
            // The body always shows, cut to helperCardTextLines with an ellipsis, so long text
            // cannot grow the card.
            LifeOSText(
                text = content.text,
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
                maxLines = ChromeMetrics.helperCardTextLines,
                overflow = TextOverflow.Ellipsis,
            )
            content.link?.let { HelperLink(it) }
        }
    }
}

@Composable
private fun HelperImage(painter: Painter) {
    // A null contentDescription marks the image as decorative. Crop fills the full width at a
    // fixed height, trimming what overflows.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(Metrics.helperCardImageHeight)
            .background(Palette.mediaBackdrop)
            .testTag("helper-card-image"),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun HelperLink(link: HelperCardLink) {
    // One remembered source is shared by focusRing and clickable, so the ring follows this link's
    // own focus across recompositions.
    val interaction = remember { MutableInteractionSource() }
    LifeOSText(
        text = link.label,
        style = TextStyle.LabelL,
        color = Palette.accent,
        modifier = Modifier
            .focusRing(interaction, MarkShape, Palette.accent)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = link.open,
            )
            .testTag(link.testId),
    )
}

/**
 * Used for elevation, clip and border alike, so all three follow the same corner radius.
 */
private val HelperCardShape: RoundedCornerShape = RoundedCornerShape(Metrics.helperCardRadius)
