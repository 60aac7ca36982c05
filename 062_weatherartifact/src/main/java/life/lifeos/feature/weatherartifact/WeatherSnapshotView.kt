/*
 * Renders a weather snapshot as an artifact card with no actions and an empty cover. The top-level
 * composable builds one localized region sentence, turns it into a headline and frame spec, and
 * passes the body content to ArtifactCardFrame. The body stacks current conditions, the first few
 * forecast days and a source caption in one padded column. The region sentence serves as both the
 * headline title and the card's content description, so the two always match.
 */
package life.lifeos.feature.weatherartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.WeatherConditions
import life.lifeos.core.contracts.WeatherForecastDay
import life.lifeos.core.contracts.WeatherSnapshot
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys

/**
 * The weather artifact body: current conditions plus a small daily forecast and the source
 * line, framed by the shared [ArtifactCardFrame].
 */
@Composable
fun WeatherSnapshotView(
    snapshot: WeatherSnapshot,
    origin: ArtifactViewing,
) {
    // Computed once and shared by the headline title and the card's semantics below.
    val regionText = text(StringKeys.conversationWeatherArtifactRegion, mapOf("place" to snapshot.place))
    val headline = headline(snapshot, regionText)
    // The spec is kept across recompositions and rebuilt only when origin or headline stops being
    // equal to its previous value.
    val spec = remember(origin, headline) {
        ArtifactFrameSpec(
            target = ArtifactActionTarget(origin),
            headline = headline,
            actions = ArtifactActionSet.None,
        )
    }
    ArtifactCardFrame(
        spec,
        // Assistive tech hears the region sentence for the card.
        Modifier.semantics { contentDescription = regionText },
        cover = {},
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = Spacing.step3, end = Spacing.step3, bottom = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            CurrentConditions(snapshot.current)
            // take caps the list at FORECAST_DAYS: five forecast days show the first three, two
            // days show both, and an empty list makes ForecastDays draw nothing.
            ForecastDays(snapshot.forecast.take(FORECAST_DAYS))
            LifeOSText(
                text(StringKeys.conversationWeatherArtifactSource, mapOf("source" to snapshot.source)),
                TextStyle.Caption,
                color = Palette.inkMuted,
            )
        }
    }
}

/**
 * Composable because it reads the localizer and a remembered time format from composition. The
 * caption falls back to the place name whenever capturedAt does not parse, so a headline caption
 * is always present.
 */
@Composable
private fun headline(snapshot: WeatherSnapshot, regionText: String): ArtifactHeadline {
    val localizer = LocalLocalizer.current
    val timeFormat = rememberTimeFormat()
    val capturedAt = ServerDate.parse(snapshot.capturedAt)
    return ArtifactHeadline(
        mark = IconName.CLOUD,
        title = regionText,
        caption = capturedAt?.let {
            // A parsed capture time is formatted as clock text and substituted into the localized
            // caption template.
            localizer.text(StringKeys.nativeArtifactsCaptionWeather, mapOf("time" to timeFormat.clock(it)))
        } ?: snapshot.place,
    )
}

@Composable
private fun CurrentConditions(conditions: WeatherConditions) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives this column all the width left after the fixed-size icon, keeping the
        // icon pinned at the row's end.
        Column(
            Modifier
                .weight(1f)
                // Temperature + condition + feels-like read as one unit for screen
                // readers instead of three separately focusable labels.
                .semantics(mergeDescendants = true) {},
        ) {
            LifeOSText(WeatherText.degrees(conditions.temperatureC), TextStyle.Display, color = Palette.ink)
            LifeOSText(conditions.condition, TextStyle.BodyS, color = Palette.inkSecondary)
            // The feels-like line is only added when the value is present, so a missing value
            // leaves two lines instead of an empty third.
            conditions.feelsLikeC?.let { feelsLikeC ->
                LifeOSText(
                    text(
                        StringKeys.conversationWeatherArtifactFeelsLike,
                        mapOf("value" to WeatherText.degrees(feelsLikeC)),
                    ),
                    TextStyle.BodyS,
                    color = Palette.inkSecondary,
                )
            }
        }
        // A single cloud glyph, whatever the condition.
        LifeOSIcon(IconName.CLOUD, size = Metrics.iconSizeXl, tint = Palette.inkSecondary)
    }
}

@Composable
private fun ForecastDays(days: List<WeatherForecastDay>) {
    // Returning early skips the hairline too, so no divider is drawn with nothing beneath it.
    if (days.isEmpty()) return
    val localizer = LocalLocalizer.current
    Column(Modifier.fillMaxWidth()) {
        Hairline()
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.Top,
        ) {
            // Every day column has weight 1f, so the columns share the width equally. With three
            // days, each column gets a third of what remains after two step2 gaps.
            days.forEach { day ->
                Column(
                    Modifier
                        .weight(1f)
                        .semantics(mergeDescendants = true) {},
                    verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
                ) {
                    LifeOSText(
                        WeatherText.weekday(day, localizer),
                        TextStyle.Caption,
                        color = Palette.inkSecondary,
                        maxLines = 1,
                    )
                    // Narrow columns can truncate a long range. Because it is limited to one line,
                    // the text ends in an ellipsis instead of wrapping.
                    LifeOSText(
                        WeatherText.range(day),
                        TextStyle.Caption,
                        color = Palette.ink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** Number of forecast days shown on the card. */
private const val FORECAST_DAYS = 3
