/*
 * Renders one circular swatch for each palette colour, and each swatch is a radio-style selectable
 * Box around an AvatarStamp of the topic title drawn in that colour. Selection is by value: a
 * swatch is chosen when its rgb equals selection, and a tap reports that rgb through onSelect. The
 * picker holds no selection state of its own, so the highlight moves only when the caller passes
 * the new value back in.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * The compact colour-stamp control for assigning a Topic colour. The caller passes its own
 * palette; each swatch is a radio button showing [title]'s stamp in that colour, and the
 * selected one gets an accent ring.
 */
@Composable
fun TopicColorPicker(
    colors: List<Int>,
    selection: Int,
    onSelect: (Int?) -> Unit,
    title: String,
    label: (Int) -> String,
    testId: String,
    modifier: Modifier = Modifier,
) {
    FlowLayout(
        modifier = modifier,
        0.dp,
    ) {
        // The position in the list, not the colour, feeds the label and the test tag, so swatch 2
        // with testId "topic" is tagged "topic-2".
        colors.forEachIndexed { index, rgb ->
            val interaction = remember { MutableInteractionSource() }
            // Because the match is by value, duplicate colours in the palette all show as chosen,
            // and a selection absent from the list highlights none.
            val chosen = rgb == selection
            val name = label(index)
            // Indication is null, so feedback comes from focusRing on the shared interaction
            // source and from the selected border.
            Box(
                modifier = Modifier
                    .size(Metrics.touchTarget)
                    .focusRing(interaction, CircleShape, Palette.ink)
                    .handCursor()
                    .selectable(
                        selected = chosen,
                        interactionSource = interaction,
                        indication = null,
                        role = Role.RadioButton,
                        onClick = { onSelect(rgb) },
                    )
                    .semantics(mergeDescendants = false) { contentDescription = name }
                    .testTag("$testId-$index"),
                contentAlignment = Alignment.Center,
            ) {
                AvatarStamp(
                    content = AvatarContent.Topic(title = title, rgb = rgb),
                    size = AvatarSize.Md,
                    modifier = if (chosen) {
                        // The accent ring is a border on the stamp itself, not on the larger
                        // touch-target Box.
                        Modifier.border(
                            width = DetailMetrics.outline,
                            color = Palette.accent,
                            shape = CircleShape,
                        )
                    } else {
                        Modifier
                    },
                )
            }
        }
    }
}
