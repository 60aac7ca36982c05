package life.lifeos.core.designsystem

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.TextStyle as ComposeTextStyle

/** Tabular lining digits — see [tabularFigures]. */
private const val TABULAR_FIGURES = "tnum"

/**
 * Centers text vertically in its line box without trimming the first or last line.
 */
private val FigmaLineHeight =
    LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    )

/**
 * Compose text style for a named [style], resolved for the current [LocalTypeScale].
 */
@Composable
@ReadOnlyComposable
fun textStyle(style: TextStyle): ComposeTextStyle = style.token(LocalTypeScale.current).composeStyle()

/** Materialize a token as a Compose text style. */
fun TypographyToken.composeStyle(): ComposeTextStyle =
    ComposeTextStyle(
        fontFamily = LifeOSFont.of(family),
        fontWeight = FontWeight(weight),
        fontSize = size.sp,
        lineHeight = lineHeight.sp,
        letterSpacing = letterSpacing.sp,
        lineHeightStyle = FigmaLineHeight,
    )

/** Enable tabular (fixed-width) numerals — vitals, receipts, streaks, KPIs. */
fun ComposeTextStyle.tabularFigures(): ComposeTextStyle = copy(fontFeatureSettings = TABULAR_FIGURES)

/**
 * Use this instead of `androidx.compose.material3.Text` for LifeOS content.
 *
 * - Resolves the font family, weight and size from the token for the current type scale.
 * - Uppercases the text when the token is uppercase.
 *
 * Pass [textDecoration] when you need `TextDecoration.LineThrough` etc. Alignment and
 * overflow pass through [textAlign] / [overflow] / [maxLines].
 */
@Composable
fun LifeOSText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = Palette.ink,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textDecoration: TextDecoration? = null,
) {
    // The token is looked up from LocalTypeScale on every recomposition, so crossing a width band
    // restyles this text.
    val token = style.token(LocalTypeScale.current)
    // The case change is applied to the string itself, using Kotlin's locale-independent
    // uppercase. The result can be longer than the input; for example, "ß" becomes "SS".
    val transformed = if (token.uppercase) text.uppercase() else text
    // The token style sets no color, so the color parameter alone decides it. Tabular figures are
    // never applied here.
    Text(
        text = transformed,
        modifier = modifier,
        color = color,
        textDecoration = textDecoration,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        style = token.composeStyle(),
    )
}
