package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.icons.IconName

/** The single trailing widget of a row. */
sealed interface RowTrailing {
    /** Plain value ("2025-05-12" / "$119.00" / "Care plan") with an optional follow chevron. */
    class Value(val text: String, val chevron: Boolean = false, val accent: Boolean = false) : RowTrailing
    /** An on/off toggle. */
    class Switch(val checked: Boolean, val onCheckedChange: (Boolean) -> Unit) : RowTrailing
    /** A completion tick. */
    class Check(val checked: Boolean) : RowTrailing
    /** A per-row action button with an optional icon. */
    class Button(val title: String, val testId: String, val icon: IconName?, val onClick: () -> Unit) : RowTrailing {
        /**
         * Icon-less shorthand that passes null for the icon and keeps onClick last, so it can
         * still be a trailing lambda.
         */
        constructor(title: String, testId: String, onClick: () -> Unit) : this(title, testId, null, onClick)
    }
    /** A text action. */
    class Action(
        val text: String,
    ) : RowTrailing
    /** A navigation chevron only. */
    data object Chevron : RowTrailing
    /** An external-link marker. */
    data object External : RowTrailing
    /** No trailing widget. */
    data object None : RowTrailing
    /** A group of icon actions. */
    class IconActions(val actions: List<RowIconAction>) : RowTrailing
    /** Escape hatch for rows the built-ins don't cover. */
    class Custom(val content: @Composable RowScope.() -> Unit) : RowTrailing
}
