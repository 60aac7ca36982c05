/*
 * Stacks label, field and hint in a start-aligned column with step2 gaps. An empty label or a null
 * hint adds neither a line nor a gap.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A form field with its label above and an optional [hint] below, in the same places a
 * [ChoiceField] puts them. [content] is the field itself.
 */
@Composable
fun LabeledField(
    label: String,
    modifier: Modifier = Modifier,
    hint: String? = null,
    content: @Composable () -> Unit,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step2), horizontalAlignment = Alignment.Start) {
        // An empty label adds no line, so no extra gap appears above the field.
        if (label.isNotEmpty()) LifeOSText(label, TextStyle.LabelXl, color = Palette.ink)
        content()
        // The hint uses the muted regular caption, quieter than the label's ink.
        hint?.let { LifeOSText(it, TextStyle.CaptionRegular, color = Palette.inkMuted) }
    }
}
