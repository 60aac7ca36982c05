/*
 * Compose building blocks that show geographic and place details: an attribution caption, a
 * numbered marker disc, a row of link buttons, call and website buttons, a star rating line, and a
 * helper that turns a stated phone number into a dial target. PlaceContacts depends on dialable
 * and on rememberCanDial to decide whether a call button appears, and it sends tel: targets
 * through rememberSystemLinks. Web links and place websites go through rememberUiLinkOpener.
 * GeoNumber gets its size from the private squareAround layout modifier.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import java.text.NumberFormat
import java.util.Locale
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** Attribution line for geo content. */
@Composable
fun GeoCredits(
    credits: String,
    modifier: Modifier = Modifier,
) {
    BasicText(
        text = credits,
        modifier = modifier.testTag("ui-tree-geo-attribution"),
        style =
            textStyle(TextStyle.CaptionSRegular).copy(
                color = Palette.inkMuted,
            ),
    )
}

/** Filled accent disc with a number. */
@Composable
fun GeoNumber(
    number: Int,
    modifier: Modifier = Modifier,
) {
    // The background comes before squareAround, so it fills the square that the layout produces,
    // and the pill shape on equal sides draws a disc; a multi-digit number widens the square
    // rather than clipping.
    BasicText(
        text = number.toString(),
        modifier =
            modifier
                .background(Palette.accent, PillShape)
                .squareAround(Metrics.iconSize)
                .testTag("ui-tree-place-number"),
        style = textStyle(TextStyle.Caption).copy(color = Palette.onAccent),
    )
}

/** Expands a composable to a square at least [side] wide, content centred. */
private fun Modifier.squareAround(side: Dp): Modifier =
    layout { measurable, constraints ->
        val content = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
        // The text is measured with the minimum constraints cleared, so it keeps its natural size.
        // The edge is the largest of the side in pixels, the text width and the text height; for
        // example a 48 px side and 30×20 px text give 48.
        val edge = maxOf(side.roundToPx(), maxOf(content.width, content.height))
        // Clamping to the incoming constraints means a tighter parent can shrink the box or make
        // it non-square, so it is not always exactly edge by edge.
        val width = constraints.constrainWidth(edge)
        val height = constraints.constrainHeight(edge)
        layout(width, height) {
            // Centres by halving the slack; with a 48×48 box and 30×20 text the content is placed
            // at (9, 14). Integer division drops an odd leftover pixel.
            content.place((width - content.width) / 2, (height - content.height) / 2)
        }
    }

/** Link buttons for the given geo links. */
@Composable
fun GeoLinks(
    links: List<GeoLink>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val open = rememberUiLinkOpener()
    val localizer = LocalLocalizer.current
    FlowRow(
        modifier = modifier.testTag("ui-tree-geo-links"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Every link gets a button, and each button opens its own url; all of them share the one
        // enabled flag.
        links.forEach { link ->
            LifeOSButton(
                title = link.name(localizer),
                onClick = { open(link.url) },
                testId = "ui-tree-geo-link",
                kind = ButtonKind.Outline,
                size = ButtonSize.Compact,
                enabled = enabled,
            )
        }
    }
}

/** Call and website buttons for a place detail. Offers only what it actually has. */
@Composable
fun PlaceContacts(
    place: GeoPlace,
    enabled: Boolean,
) {
    // Call is offered only when the device can dial.
    val dial = rememberCanDial()
    // The number is null when there is no phone, when dialable rejects it, or when the device
    // cannot dial, so one null check covers all three cases.
    val number = place.phone?.let(::dialable)?.takeIf { dial }
    val page = place.website
    // With neither a call target nor a website, the function returns before the openers are
    // remembered and nothing is emitted.
    if (number == null && page == null) return
    val openLink = rememberSystemLinks()
    val open = rememberUiLinkOpener()
    FlowRow(
        modifier = Modifier.testTag("ui-tree-place-contacts"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        if (number != null) {
            LifeOSButton(
                title = text(StringKeys.conversationPlacesCall),
                icon = IconName.PHONE,
                onClick = { openLink("tel:$number") },
                testId = "ui-tree-place-call",
                kind = ButtonKind.Outline,
                size = ButtonSize.Compact,
                enabled = enabled,
            )
        }
        if (page != null) {
            LifeOSButton(
                title = text(StringKeys.conversationPlacesWebsite),
                icon = IconName.GLOBE,
                onClick = { open(page) },
                testId = "ui-tree-place-website",
                kind = ButtonKind.Outline,
                size = ButtonSize.Compact,
                enabled = enabled,
            )
        }
    }
}

/**
 * The rating line: star plus the formatted value, and the review count
 * when the rating states one.
 */
@Composable
fun RatingLine(
    rating: GeoRating,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalLocalizer.current
    // The formatter follows the localizer's locale and keeps at most one fractional digit, so 4.67
    // is shown as "4.7", with the locale's decimal separator.
    val formatter =
        NumberFormat.getNumberInstance(Locale.forLanguageTag(localizer.locale.rawValue)).apply {
            maximumFractionDigits = 1
        }
    val value = formatter.format(rating.value)
    // The same formatter is used for the maximum, so both numbers in the spoken summary are
    // formatted alike.
    val summary = text(StringKeys.conversationPlacesRating, mapOf("value" to value, "max" to formatter.format(rating.max)))
    // The count text exists only when the rating carries a count; otherwise listOfNotNull drops it
    // from both joins below.
    val count = rating.count?.let { text(StringKeys.conversationPlacesRatingCount, mapOf("count" to it)) }
    Row(
        modifier =
            modifier.semantics(mergeDescendants = true) {
                // Descendants are merged so that accessibility reads a single description, such as
                // the rating summary followed by the count, instead of the star icon and the short
                // visible text.
                contentDescription = listOfNotNull(summary, count).joinToString(", ")
            },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(
            IconName.STAR,
            modifier = Modifier.testTag("ui-tree-rating-star"),
            size = Metrics.iconSizeSm,
            tint = Palette.inkSecondary,
        )
        // The visible text is terser than the description: only the value and, if there is one,
        // the count, separated by a middle dot.
        BasicText(
            text = listOfNotNull(value, count).joinToString(" · "),
            modifier = Modifier.testTag("ui-tree-rating"),
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkSecondary),
        )
    }
}

/**
 * The tel: target for a stated number, or null when there is nothing to dial.
 * Only the part before the first `;` or `,` is used.
 */
fun dialable(phone: String): String? {
    // A string like "+1 (555) 123-4567; ext 2" is reduced to "+1 (555) 123-4567".
    val primary = phone.split(';', ',').first().trim()
    // Every non-digit is removed, so spaces, brackets and dashes disappear: "15551234567".
    val digits = primary.filter(Char::isDigit)
    // Lengths outside 3 to 15 digits yield null; "12" is rejected, and so is an empty string.
    if (digits.length !in 3..15) return null
    // The plus sign is put back only when the trimmed primary part starts with it, giving
    // "+15551234567" in the example above.
    return if (primary.startsWith("+")) "+$digits" else digits
}
