package life.lifeos.core.featurekit.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import java.time.Clock
import java.time.Instant
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.designsystem.LiveStatusFit
import life.lifeos.core.designsystem.LiveWave
import life.lifeos.core.designsystem.LocalLiveStripProbe
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.voicemode.VoiceModeState

/**
 * The voice line: an optional [LiveWave] for the non-danger statuses that carry a wave tone, and a
 * caption ([VoiceLiveStatus] text, timed by the live-session elapsed clock when the status is timed).
 * Renders nothing when [state] has no status.
 *
 * [testId] namespaces the testTags (`<testId>`, `<testId>-wave`, `<testId>-time`); no tags are set
 * while [LocalLiveStripProbe] is true.
 */
@Composable
public fun VoiceLiveLine(
    state: VoiceModeState,
    testId: String,
    wave: Boolean = false,
    fit: LiveStatusFit? = LiveStatusFit.Line,
) {
    val status = VoiceLiveStatuses.of(state) ?: return
    // Only a Live state carries a start instant, so every other state stays untimed.
    val timedSince = (state as? VoiceModeState.Live)?.since?.takeIf { status.timed && fit != LiveStatusFit.Wrapped }
    val text = text(status.text)
    val elapsed = timedSince?.let { DurationFormat.clock(elapsedSeconds(it)) }
    val textColor = if (status.danger) Palette.danger else Palette.inkSecondary
    val probe = LocalLiveStripProbe.current

    fun tagged(tag: String): Modifier = if (probe) Modifier else Modifier.testTag(tag)

    // Only Line appends the time inline. Stacked shows it in its own row below, and Wrapped never
    // has a time because timedSince is null for it.
    val shown = if (elapsed != null && fit == LiveStatusFit.Line) "$text \u00b7 $elapsed" else text
    Column {
        Row(
            horizontalArrangement = Arrangement.spacedBy(WAVE_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Danger statuses never show a wave, even when wave is true.
            if (wave && !status.danger) status.wave?.let { LiveWave(it, tagged("$testId-wave")) }
            LifeOSText(
                text = shown,
                style = TextStyle.CaptionRegular,
                modifier = tagged(testId),
                color = textColor,
                maxLines = if (fit == LiveStatusFit.Wrapped) 2 else 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (elapsed != null && fit == LiveStatusFit.Stacked) {
            LifeOSText(
                text = elapsed,
                style = TextStyle.CaptionRegular,
                modifier = tagged("$testId-time"),
                color = textColor,
                maxLines = 1,
            )
        }
    }
}

/** Whole seconds elapsed since [since], recomputed against [LocalVoiceClock] every second. */
@Composable
private fun elapsedSeconds(since: java.time.Instant): Int {
    val clock = LocalVoiceClock.current
    // Keyed on since and clock, so a new session start or a swapped clock restarts the ticker; the
    // initial read means the first frame already shows the current time.
    val now by produceState(initialValue = clock.instant(), since, clock) {
        while (true) {
            value = clock.instant()
            delay(1.seconds)
        }
    }
    // Truncates to whole seconds, so 90.7 s after since gives 90. A since later than now gives a
    // negative count.
    return java.time.Duration.between(since, now).seconds.toInt()
}

/** The clock the elapsed timer reads: [Clock.systemUTC] by default. */
public val LocalVoiceClock = staticCompositionLocalOf<Clock> { Clock.systemUTC() }

/**
 * One and a half spacing steps between the wave and the caption.
 */
private val WAVE_GAP = Spacing.step1 + Spacing.step1 / 2
