/*
 * Holds two small list pieces. RailGroup stacks a source's rail seats, centred with step1 gaps,
 * and adds a sunken rounded fill only when open; SettingsHeader draws a muted section caption.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** One source's seats in the rail; an [open] group (its folders unfolded) sits on a sunken fill. */
@Composable
fun RailGroup(
    open: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = if (open) modifier.background(Palette.surfaceSunken, RoundedCornerShape(Radius.xl2)) else modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

/** A settings list's section caption. */
@Composable
fun SettingsHeader(text: String, modifier: Modifier = Modifier) {
    LifeOSText(text, TextStyle.Section, modifier, Palette.inkMuted)
}
