package life.lifeos.core.designsystem

import androidx.compose.ui.hapticfeedback.HapticFeedbackType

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
