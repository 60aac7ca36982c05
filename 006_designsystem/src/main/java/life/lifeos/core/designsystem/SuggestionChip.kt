package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

// The shared suggestion-chip row: every suggestion is a clickable chip with ONE chip body.
//
// Two chrome identities, picked by the entry point rather than by the caller:
//   - DEFAULT (the `starter` composition local is false): a flat surface with a hairline border.
//   - STARTER (the `starter` composition local is true): a sunken surface without a border and a
//     larger, secondary-ink label. StarterRow provides the local, so every chip below it uses it.
private val LocalStarter: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

// A centered suggestion row in the starter chrome.
@Composable
fun StarterRow(
    items: List<SuggestionItem>,
    modifier: Modifier = Modifier,
    busy: String? = null,
) = CompositionLocalProvider(LocalStarter provides true) {
    SuggestionRow(items, modifier, busy, alignment = Alignment.CenterHorizontally)
}

// `items` is a list of [SuggestionItem]s. `busy` is the testId of the chip that shows the loading
// spinner (null = nothing is busy); while any chip is busy, all chips are disabled.
// Chips are laid out from the start by default.
@Composable
fun SuggestionRow(
    items: List<SuggestionItem>,
    modifier: Modifier = Modifier,
    busy: String? = null,
    alignment: Alignment.Horizontal = Alignment.Start,
) {
    FlowRow(
        modifier = modifier
            .widthIn(max = Metrics.suggestionsMaxWidth)
            .testTag("suggestions"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, alignment),
    ) {
        items.forEach { item ->
            SuggestionChip(
                item = item,
                busy = (item.testId == busy),
                enabled = (busy == null),
            )
        }
    }
}

@Composable
fun SuggestionChip(
    item: SuggestionItem,
    busy: Boolean = false,
    enabled: Boolean = true,
    wraps: Boolean = false,
) {
    // Shared by the focus ring and the state layer.
    val interaction = remember { MutableInteractionSource() }
    // Whether this chip sits under StarterRow (see the file header).
    val starter = LocalStarter.current
    val shape = if (wraps) WrappingChipShape else PillShape

    val touch =
        Modifier
            .heightIn(min = Metrics.touchTarget)
            .handCursor(enabled)
            .clickable(
                interactionSource = interaction, 
                indication = null, 
                enabled = enabled, 
                onClickLabel = null, 
                role = Role.Button, 
                onClick = item.perform
            )
            .testTag(item.testId)
    
    // Wrapping chips pad vertically by (touchTarget - chipPlainHeight) / 2.
    val touchVertical = if (wraps) {
        // Padding is placed inside the clickable, so a one-line wrapping chip plus both gaps
        // exactly fills the touch target, e.g. (48 - 32) / 2 = 8 above and below. Taller chips
        // keep the same gaps, so the hit area stays larger than the visible chip. touchTarget must
        // be at least chipPlainHeight, because Compose rejects negative padding.
        Modifier.padding(vertical = (Metrics.touchTarget - Metrics.chipPlainHeight) / 2)
    } else { 
        Modifier 
    }
    
    Box(
        modifier = touch.then(touchVertical), 
        contentAlignment = Alignment.Center
    ) {
        // Single-line chips have a fixed height; wrapping chips only a minimum height.
        val height = if (wraps) { 
            Modifier.heightIn(min = Metrics.chipPlainHeight) 
        } else { 
            Modifier.height(Metrics.chipPlainHeight)
        }
        
        // Chip chrome: a keyboard-focus ring around the chip, then the surface in the chosen tone.
        val chipSurface = Modifier.then(height).focusRing(interaction, shape, Palette.accent)
        val surfaceTone = if (starter) { 
            SurfaceTone.Sunken 
        } else { 
            SurfaceTone.Flat
        }
        val chipChrome = chipSurface.surface(surfaceTone, shape)
            
        // Default chips get a hairline `line` border; starter chips have none.
        val borderModifier = if (starter) { 
            Modifier 
        } else { 
            Modifier.border(Spacing.hair, Palette.line, shape) 
        }
        
        // The state layer comes after the surface and border and before the inner padding, so it
        // tints the whole chip shape, padding included.
        Row(
            modifier = chipChrome.then(borderModifier).stateLayer(interaction, Palette.ink, shape)
                .padding(horizontal = Spacing.step3)
                .then(if (wraps) { Modifier.padding(vertical = Spacing.step2) } else { Modifier }),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (busy) {
                // The spinner replaces the icon while this chip is busy.
                Spinner(size = SpinnerSize.Sm)
            } else {
                // A null icon leaves just the label, and spacedBy adds no gap for the missing
                // child.
                item.icon?.let { icon ->
                    LifeOSIcon(icon, size = Metrics.iconSizeSm, tint = Palette.ink)
                }
            }
            
            // Starter chips use the larger label in secondary ink.
            val labelStyle = if (starter) TextStyle.LabelL else TextStyle.Label
            val labelColor = if (starter) Palette.inkSecondary else Palette.ink
            // Single-line chips end with an ellipsis; wrapping chips show every line.
            LifeOSText(
                text = item.label, 
                style = labelStyle, 
                color = labelColor, 
                maxLines = if (wraps) { Int.MAX_VALUE } else { 1 },
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * A radius of half the plain height makes a one-line wrapping chip look like a pill, e.g. 32 / 2 =
 * 16. Multi-line chips keep that radius instead of turning into a stadium.
 */
private val WrappingChipShape: RoundedCornerShape = RoundedCornerShape(Metrics.chipPlainHeight / 2)
