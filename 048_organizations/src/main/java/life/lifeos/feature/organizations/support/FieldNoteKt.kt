/*
 * Renders a short note as muted label-style text, inset horizontally by one spacing step.
 */
@file:JvmName("FieldNoteKt")

package life.lifeos.feature.organizations.support

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

@Composable
fun FieldNote(text: String, modifier: Modifier = Modifier) {
    // The padding is chained after the caller's modifier, so any padding the caller passes lands
    // outside this inset.
    LifeOSText(
        text = text,
        style = TextStyle.Label,
        modifier = modifier.padding(horizontal = Spacing.step1),
        color = Palette.inkMuted,
    )
}
