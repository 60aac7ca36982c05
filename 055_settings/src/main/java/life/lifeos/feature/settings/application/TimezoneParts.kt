/*
 * Compose pieces for the timezone settings screen: a selectable zone row drawn as one slice of a
 * grouped card, a loading placeholder, and a summary of the effective zone with a detect button.
 * The summary collects the model's state and uses the chosen zone, or the device zone when nothing
 * is chosen. It also shows a localized clock for that zone, which is refreshed at each minute
 * boundary.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import kotlinx.coroutines.delay

import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.CardEdge
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The edge supplies the card shape, so stacked rows read as one rounded group.
 */
@Composable
internal fun ZoneRow(option: ZoneOption, edge: CardEdge, onClick: () -> Unit) {
    Column(
        modifier =
            Modifier.formColumn()
                .padding(horizontal = Spacing.step4)
                .surface(SurfaceTone.Flat, edge.shape),
    ) {
        // The divider is drawn only when a row sits above this one in the same card, so the first
        // row of a group has no top line.
        if (edge.continuesAbove) Hairline(Modifier.padding(start = Spacing.step4))
        SelectionRow(
            title = option.title,
            selected = option.selected,
            testId = option.testId,
            subtitle = option.subtitle,
            onClick = onClick,
        )
    }
}

@Composable
internal fun TimezoneLoading() {
    // The minimum height keeps the placeholder at least one action row tall.
    LoadingState(
        label = text(StringKeys.commonLoading),
        modifier =
            Modifier.formColumn()
                .padding(Spacing.step4)
                .heightIn(min = Metrics.actionRowHeight),
    )
}

@Composable
internal fun TimezoneSummary(model: TimezoneModel, modifier: Modifier = Modifier) {
    val state by model.state.collectAsStateWithLifecycle()
    // A null choice falls back to the device zone, so both placeholders in the summary text can
    // show the same zone.
    val zone = state.choice ?: model.catalog.deviceZone
    val stamp = rememberMinuteStamp(zone)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // The stamp is null when the catalog cannot resolve the zone, so the preview line is
            // hidden but the summary text still shows.
            if (stamp != null) {
                LifeOSText(
                    text(StringKeys.settingsTimezonePreview, mapOf("time" to stamp)),
                    style = TextStyle.LabelXl,
                    color = Palette.ink,
                )
            }
            LifeOSText(
                text(
                    StringKeys.settingsTimezoneSummary,
                    mapOf("device" to model.catalog.deviceZone, "selected" to zone),
                ),
                color = Palette.inkMuted,
                style = TextStyle.Label,
            )
        }
        LifeOSButton(
            text(StringKeys.settingsTimezoneDetect),
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.TARGET,
            testId = "settings-timezone-detect",
            onClick = model::detect,
        )
    }
}

@Composable
private fun rememberMinuteStamp(zone: String): String? {
    val locale = Locale.forLanguageTag(LocalLocalizer.current.locale.rawValue)
    // The instant is held in state, so each assignment recomposes the caller and reformats the
    // stamp.
    var now by remember { mutableStateOf(Instant.now()) }
    // Refresh the clock at each wall-clock minute boundary.
    LaunchedEffect(Unit) {
        while (true) {
            // This waits for the rest of the current minute. For example, a remainder of 42_500
            // gives a delay of 17_500 ms, and a remainder of 0 gives a full 60_000 ms.
            delay(
                MINUTE_MILLIS - (System.currentTimeMillis() % MINUTE_MILLIS),
            )
            now = Instant.now()
        }
    }
    // The ticking effect is already launched before this early return, so it keeps running even
    // when no stamp is produced.
    val zoneId = TimezoneCatalog.zoneId(zone) ?: return null
    // The pattern uses a medium date and a short time. The zone must be set on the formatter
    // because an Instant carries no zone, and formatting it into date fields needs one.
    return DateTimeFormatter.ofLocalizedDateTime(
            FormatStyle.MEDIUM,
            FormatStyle.SHORT,
        )
        .withLocale(locale)
        .withZone(zoneId)
        .format(now)
}

private const val MINUTE_MILLIS = 60_000L
