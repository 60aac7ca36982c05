package life.lifeos.feature.administration.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.rememberHaptic

/**
 * Plays the [kind] haptic whenever [trigger] changes to a non-null value. The trigger has
 * no type bound, so any value can serve as the trigger.
 */
@Composable
internal fun HapticWhenPresent(
    kind: Haptic,
    trigger: Any?,
) {
    val haptic = rememberHaptic()
    // Keyed on trigger, so an equal value on recomposition never replays; changing to null plays
    // nothing.
    LaunchedEffect(trigger) { if (trigger != null) haptic(kind) }
}
