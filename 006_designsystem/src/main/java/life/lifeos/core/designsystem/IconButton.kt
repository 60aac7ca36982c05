/*
 * Renders a Compose icon button. It resolves a look from the kind, active state and tint, then
 * chains sizing, dimming, focus ring, optional backdrop blur, elevation, state layer, cursor,
 * click handling, semantics and test tag onto one modifier, and centers the glyph in a Box. One
 * interaction source is shared by the focus ring, state layer and click handlers, so press and
 * focus states show in the visuals. Glass kinds with no backdrop draw without blur and report a
 * degraded event.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName

/**
 * Event name logged when a glass button has no backdrop to blur.
 */
const val GLASS_UNBLURRED: String = "designsystem_glass_unblurred"

@Composable
fun IconButton(
    icon: IconName,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    kind: IconButtonKind? = IconButtonKind.Plain,
    active: Boolean = false,
    enabled: Boolean = true,
    busy: Boolean = false,
    backdrop: Backdrop? = null,
    onLongClick: (() -> Unit)? = null,
) {
    // Remembered so the same source survives recomposition, which keeps the press and focus state
    // continuous.
    val interaction = remember { MutableInteractionSource() }
    // A null kind is styled as Plain here, but frosted receives the raw kind, so a null kind never
    // blurs.
    val look = IconButtonLook.of(kind ?: IconButtonKind.Plain, active, tint)
    // When the button is disabled, the lift list is empty, so it draws no elevation.
    val skinned = modifier
        .size(look.size.width, look.size.height)
        .alpha(if (enabled) 1f else Opacity.disabled)
        .focusRing(interaction, look.shape, Palette.accent)
        .frosted(kind, backdrop, look.shape)
        .elevation(if (enabled) look.lift else emptyList(), look.shape, look.fill)
        .stateLayer(interaction, look.ink, look.shape)
        .handCursor(enabled)
        // Clicks are ignored while busy, but the button keeps its enabled look.
        .pressable(interaction, enabled && !busy, onClick, onLongClick)
        .semantics { contentDescription = label }
        .testTag(testId)
    Box(modifier = skinned, contentAlignment = Alignment.Center) {
        IconButtonGlyph(icon, look, busy, kind)
    }
}

/**
 * Indication is null because press feedback comes from stateLayer reading the same interaction
 * source.
 */
private fun Modifier.pressable(
    interaction: MutableInteractionSource,
    enabled: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
): Modifier = if (onLongClick == null) {
    clickable(interactionSource = interaction, indication = null, enabled = enabled, role = Role.Button, onClick = onClick)
} else {
    combinedClickable(
        interactionSource = interaction,
        indication = null,
        enabled = enabled,
        role = Role.Button,
        onLongClick = onLongClick,
        onClick = onClick,
    )
}

// Glass kinds blur the backdrop behind the button; without a backdrop they fall back to a plain fill and log it.
@Composable
private fun Modifier.frosted(kind: IconButtonKind?, backdrop: Backdrop?, shape: Shape): Modifier {
    // Only Glass and GlassCompact use the backdrop blur.
    val glass = kind == IconButtonKind.Glass || kind == IconButtonKind.GlassCompact
    if (!glass) return this
    if (backdrop == null) {
        val log = LocalKitLog.current
        // SideEffect runs after every successful composition, so the event is logged again on each
        // recomposition while the backdrop is missing.
        SideEffect { log.degraded(event = GLASS_UNBLURRED, fields = mapOf("fallback" to "fill", "reason" to "no_backdrop")) }
        return this
    }
    // Clipping first keeps the blurred drawing inside the button's shape.
    return clipDrawing(shape).backdropBlur(backdrop, Metrics.glassBlur)
}

// Clips the drawn content to the outline of the shape.
private fun Modifier.clipDrawing(shape: Shape): Modifier = drawWithCache {
    // The path is rebuilt only when the cache is invalidated, for example on a size change, not on
    // every frame.
    val clip = Path().apply { addOutline(shape.createOutline(size, layoutDirection, this@drawWithCache)) }
    onDrawWithContent {
        clipPath(clip) {
            this@onDrawWithContent.drawContent()
        }
    }
}
