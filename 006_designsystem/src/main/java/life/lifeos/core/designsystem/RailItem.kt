/*
 * Renders one entry of a left navigation rail as a clickable tab: a rounded tile holding a glyph,
 * an optional count badge, an optional caption and a tooltip with the label and shortcut keys.
 * RailItem creates one interaction source and shares it with railLook, which combines state with
 * hover and press to pick fill, caption and glyph colours, and with RailTile, which uses it for
 * the focus ring. RailTile paints through railFill, which adds a dashed outline only in the Drop
 * state. The kind decides row height, tile shape, caption line count and badge offsets.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import life.lifeos.core.strings.StringKeys

/**
 * RailItem — a left-rail entry: the glyph tile with an optional unread
 * badge, a caption for non-Environment kinds, the hover/press chrome and
 * a tooltip carrying the label and shortcut.
 *
 * - [RailItemKind.Environment]: fixed-height row, no caption.
 * - [RailItemKind.Create]: row grows to fit a two-line caption, with
 *   vertical padding.
 */
@Composable
fun RailItem(
    glyph: RailGlyph,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    state: RailItemState = RailItemState.Inactive,
    badge: Int = 0,
    /** Keyboard-shortcut hint shown in the tooltip; empty when none. */
    shortcut: List<String> = emptyList(),
    /** Invoked on long press; null when none. */
    onLongClick: (() -> Unit)? = null,
    kind: RailItemKind = RailItemKind.Environment,
) {
    // One source is remembered so that clicks, the hover and press colours, and the focus ring all
    // see the same interaction across recompositions.
    val interaction = remember { MutableInteractionSource() }
    // Announce the unread count together with the title.
    val accessibleLabel =
        if (badge > 0) {
            // For example, badge = 3 builds the description from the unread string key with title
            // and count filled in; badge 0 or below falls through to the plain label.
            text(StringKeys.messengerConnectorsUnread, mapOf("title" to label, "count" to badge))
        } else {
            label
        }
    // The look is computed here so that the tile and the caption below read the same colours.
    val look = railLook(state, interaction)
    val selected = state == RailItemState.Active
    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (kind == RailItemKind.Create) {
                    // Create sets only a minimum height, inset by step2 at top and bottom, so a
                    // two-line caption can make the row taller than railItemHeight.
                    Modifier.heightIn(min = Metrics.railItemHeight).padding(vertical = Spacing.step2)
                } else {
                    // Other kinds get an exact height, so any caption they show is clipped to the
                    // row.
                    Modifier.height(Metrics.railItemHeight)
                },
            )
            .handCursor()
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .testTag(testId)
            .clearAndSetSemantics {
                // clearAndSetSemantics drops the children's own semantics, so the caption text and
                // badge are not announced separately; the count reaches assistive tools only
                // through this description.
                contentDescription = accessibleLabel
                // Reporting the row as a tab with selected set from the Active state lets
                // assistive tools announce which entry is current.
                role = Role.Tab
                this.selected = selected
            },
        contentAlignment = Alignment.Center,
    ) {
        // The tooltip always shows the raw label, without the unread count, next to any shortcut
        // keys.
        TooltipArea(
            text = label,
            keys = shortcut,
            placement = TooltipPlacement.End,
            content = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Box is needed so the badge can be aligned against the tile's own bounds
                    // rather than the whole row.
                    Box {
                        RailTile(
                            glyph = glyph,
                            kind = kind,
                            look = look,
                            tile = RailTileState(state, interaction),
                        )
                        // Zero or negative counts show no badge, which matches the accessible
                        // label rule above.
                        if (badge > 0) {
                            // Badge pinned to the tile's top-end corner,
                            // nudged per kind.
                            Badge(
                                count = badge,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(badgeShift(kind), badgeLift(kind)),
                            )
                        }
                    }
                    // Only non-Environment kinds show a caption.
                    if (kind != RailItemKind.Environment) {
                        // Environment rows never reach this call, so RailCaption receives only
                        // other kinds, and Create is the one that gets two lines.
                        RailCaption(label, look.caption, kind)
                    }
                }
            },
        )
    }
}

/** The rail-caption label under the rail tile.
 *  Always centered: Create is a two-line label; Environment is one. */
@Composable
private fun RailCaption(
    label: String,
    ink: Color,
    kind: RailItemKind,
) {
    // Create gets a wider caption box and up to two lines; any other kind is limited to one line,
    // and longer text ends in an ellipsis.
    val create = kind == RailItemKind.Create
    LifeOSText(
        text = label,
        style = TextStyle.RailCaption,
        modifier = Modifier.width(if (create) DetailMetrics.railCreateCaptionWidth else DetailMetrics.railCaptionWidth),
        color = ink,
        textAlign = TextAlign.Center,
        maxLines = if (create) 2 else 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun RailTile(
    glyph: RailGlyph,
    kind: RailItemKind,
    look: RailLook,
    tile: RailTileState,
) {
    // Non-Environment kinds render as a capsule with a compact glyph.
    val capsule = kind != RailItemKind.Environment
    // Capsule tiles keep the square tile width but use the folder tile height, so the shape turns
    // into a pill when railFill rounds it.
    val tileHeight = if (capsule) Metrics.railFolderTileHeight else Metrics.railItemTile
    val glyphSize = if (capsule) Metrics.iconSizeCompact else Metrics.iconSize
    // The focus ring reuses the shared interaction source, and the dashed outline is requested
    // only for the Drop state.
    val tileModifier =
        Modifier
            .size(width = Metrics.railItemTile, height = tileHeight)
            .focusRing(tile.interaction, CircleShape, Palette.accent)
            .railFill(look = look, dashed = tile.state == RailItemState.Drop)
    Box(modifier = tileModifier, contentAlignment = Alignment.Center) {
        RailGlyphView(glyph = glyph, size = glyphSize, ink = look.ink)
    }
}

/**
 * Environment tiles shift the badge along x by step1; capsule tiles leave it at the corner.
 */
private fun badgeShift(kind: RailItemKind): Dp = if (kind != RailItemKind.Environment) 0.dp else Spacing.step1

// Non-Environment kinds lift the badge by step2; Environment keeps it level.
private fun badgeLift(kind: RailItemKind): Dp = if (kind != RailItemKind.Environment) -Spacing.step2 else 0.dp

/** Per-state chrome. */
@Composable
private fun railLook(
    state: RailItemState,
    interaction: InteractionSource,
): RailLook {
    // Both flags are collected as state, so the look recomposes as the pointer enters, leaves or
    // presses the item.
    val hovered by interaction.collectIsHoveredAsState()
    val pressed by interaction.collectIsPressedAsState()
    // Branch order sets priority: Active and Drop win over press and hover, so pressing an active
    // item keeps the active fill.
    return when {
        state == RailItemState.Active ->
            RailLook(
                fill = Palette.surfacePressed,
                caption = Palette.ink,
                ink = Palette.ink,
            )
        // Drop is the only look that sets an outline colour, and the dashed stroke in railFill
        // draws with it.
        state == RailItemState.Drop ->
            RailLook(
                fill = Palette.accentSoft,
                caption = Palette.inkSecondary,
                ink = Palette.ink,
                outline = Palette.accent,
            )
        // Pressed is checked before hovered, so a hovered item being pressed shows the pressed
        // fill.
        pressed ->
            RailLook(Palette.surfacePressed, Palette.inkSecondary, Palette.ink)

        hovered ->
            RailLook(Palette.surfaceSunken, Palette.inkSecondary, Palette.ink)

        else -> // Inactive default — resting surface, muted ink.
            RailLook(
                fill = Color.Transparent,
                caption = Palette.inkSecondary,
                ink = Palette.inkSecondary,
            )
    }
}

/**
 * Paints the rail pill fill behind the content and, when [dashed], a
 * dashed outline inset by half a hairline.
 */
private fun Modifier.railFill(
    look: RailLook,
    dashed: Boolean,
): Modifier =
    drawBehind {
        // Half the shorter side fully rounds the ends; for example, a 40×28 tile gets a radius of
        // 14, and a square tile becomes a circle.
        val radius = CornerRadius(size.minDimension / 2)
        drawRoundRect(color = look.fill, cornerRadius = radius)
        if (dashed) {
            // The same length is used for dashes and gaps, so the outline alternates evenly.
            val dash = Metrics.railDropDash.toPx()
            // A stroke is centred on its path, so insetting by half the stroke width keeps the
            // whole hairline inside the drawn bounds.
            val inset = Spacing.hair.toPx() / 2
            // The size shrinks by twice the inset so the outline stays centred, while the radius
            // is reused unchanged from the fill.
            drawRoundRect(
                color = look.outline,
                topLeft = Offset(inset, inset),
                size = Size(size.width - inset * 2, size.height - inset * 2),
                cornerRadius = radius,
                style =
                    Stroke(
                        width = Spacing.hair.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)),
                    ),
            )
        }
    }
