package life.lifeos.core.designsystem

import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * The semantic haptic vocabulary. A haptic is a meaning, not a vibration style;
 * the mapping onto the platform's [HapticFeedbackType] lives in one place here,
 * so screens speak meaning and never a vibration enum.
 */
enum class Haptic {
    /** A selection changes. */
    Selection,

    /** A success is confirmed. */
    Success,

    /** A warning. */
    Warning,

    /** An error is answered. */
    Error,

    /** A tangible moment. */
    Impact,
    /**
     * This semicolon ends the constant list, which Kotlin requires before the member below.
     */
    ;

    /** The platform vibration this meaning resolves to — the single mapping point. */
    internal val feedback: HapticFeedbackType
        get() = when (this) {
            // The when has no else branch, so a new constant will not compile until it is mapped
            // here.
            Selection -> HapticFeedbackType.SegmentTick
            Success -> HapticFeedbackType.Confirm
            Warning -> HapticFeedbackType.GestureThresholdActivate
            Error -> HapticFeedbackType.Reject
            Impact -> HapticFeedbackType.ContextClick
        }
}

/**
 * Reads the current haptic feedback holder from the composition once and gives
 * back a closure that plays a given [Haptic].
 */
@Composable
fun rememberHaptic(): (Haptic) -> Unit {
    val haptics = LocalHapticFeedback.current
    return remember(haptics) {
        { kind: Haptic -> haptics.performHapticFeedback(kind.feedback) }
    }
}

/**
 * Fires a haptic each time [trigger] changes, skipping the initial composition.
 */
@Composable
fun HapticOnChange(kind: Haptic, trigger: Any?) {
    val play = rememberHaptic()
    var armed by remember { mutableStateOf(false) }
    LaunchedEffect(trigger) {
        // The first run only arms the flag so the initial composition stays silent; armed is not a
        // key, so setting it does not restart the effect.
        if (armed) play(kind) else armed = true
    }
}

/** Fires a haptic whenever [condition] becomes (or starts out) true. */
@Composable
fun HapticWhen(kind: Haptic, condition: Boolean) {
    val play = rememberHaptic()
    LaunchedEffect(condition) {
        // Keyed on condition, so recomposing while it stays true does not fire again.
        if (condition) play(kind)
    }
}

/** Fires a haptic whenever [trigger] changes to a non-null value. */
@Composable
fun HapticWhenPresent(kind: Haptic, trigger: Any?) {
    val play = rememberHaptic()
    LaunchedEffect(trigger) {
        // Changing from one non-null value to another also fires.
        if (trigger != null) play(kind)
    }
}
