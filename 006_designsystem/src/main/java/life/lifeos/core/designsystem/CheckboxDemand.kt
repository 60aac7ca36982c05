package life.lifeos.core.designsystem

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

/** A pending checkbox demand: its hint and the attempt number. */
public class CheckboxDemand(public val hint: String, attempt: Int) {
  /**
   * The attempt number is stored as given, with no range check.
   */
  public val attempt: Int = attempt
}

/**
 * Flashes a soft danger fill behind the content on each new [CheckboxDemand.attempt]
 * (with a warning haptic), fading out afterwards; a null [demand] clears the flash.
 */
@Composable
fun Modifier.demandFlash(demand: CheckboxDemand?): Modifier {
    val flash = remember { Animatable(0f) }
    val play = rememberHaptic()
    /**
     * Keyed on the attempt number rather than the demand object, so only a new attempt restarts
     * the flash, and a change to null cancels any running fade.
     */
    LaunchedEffect(demand?.attempt) {
        if (demand == null) {
            flash.snapTo(0f)
            return@LaunchedEffect
        }
        play(Haptic.Warning)
        // Snapping to full first makes a repeat press restart the flash even mid-fade.
        flash.snapTo(1f)
        // Holds at full for 240 ms, then fades over 1200 ms: about 1.44 s per attempt.
        flash.animateTo(0f, tween(durationMillis = 1200, delayMillis = 240, easing = Motion.easeCurve))
    }
    val fill = Palette.dangerSoft
    return drawBehind {
        // Nothing is drawn once the flash has faded to zero.
        if (flash.value == 0f) return@drawBehind
        // The fill bleeds sideways past the content by one spacing step on each side.
        val side = Spacing.step2.toPx()
        val radius = Radius.md.toPx()
        drawRoundRect(
            color = fill.copy(alpha = fill.alpha * flash.value),
            topLeft = Offset(-side, 0f),
            size = Size(size.width + side * 2, size.height),
            cornerRadius = CornerRadius(radius, radius),
        )
    }
}

/** The demand's consequence line, announced assertively and tagged `"$testId-hint"`. */
@Composable
fun DemandHint(demand: CheckboxDemand, testId: String) {
    // Assertive, so screen readers interrupt current speech to announce the consequence.
    LifeOSText(
        demand.hint,
        TextStyle.CaptionRegular,
        Modifier
            .semantics { liveRegion = LiveRegionMode.Assertive }
            .testTag("$testId-hint"),
        Palette.danger,
    )
}
