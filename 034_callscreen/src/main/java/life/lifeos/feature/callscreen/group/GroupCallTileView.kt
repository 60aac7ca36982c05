/*
 * Draws one group-call participant tile: the participant's camera feed when both the tile has
 * video and a renderer is passed, otherwise an initials avatar. A caption pill sits at the
 * bottom-start and an optional grid button at the top-end. A speaking participant gets a
 * success-coloured border. When a grid callback is supplied, one backdrop is remembered and
 * registered on the content layer, and the glass grid button draws against it. With no callback
 * there is no backdrop and no button.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.backdropSource
import life.lifeos.core.designsystem.CallTileShape
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.rememberBackdrop
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.groupcalls.GroupCallTile
import life.lifeos.core.strings.StringKeys

/**
 * Border width is half of Spacing.step1.
 */
private val SPEAKING_BORDER: Dp = Spacing.step1 / 2

@Composable
public fun GroupCallTileView(
    tile: GroupCallTile,
    video: (@Composable (GroupCallTile, Modifier) -> Unit)?,
    modifier: Modifier = Modifier,
    options: TileOptions = TileOptions(),
) {
    val localizer = LocalLocalizer.current
    val description = GroupCallText.describe(tile, localizer)
    // A backdrop is created only when the grid button will exist, since that button is its only
    // reader here.
    val backdrop = if (options.onGrid != null) rememberBackdrop() else null
    // The border uses CallTileShape, the same shape as the surface, so it follows the tile's
    // corners.
    val speakingModifier =
        if (tile.speaking) Modifier.border(SPEAKING_BORDER, Palette.success, CallTileShape) else Modifier
    // mergeDescendants folds the children's semantics into this node, whose description comes from
    // GroupCallText.describe.
    val tileModifier = modifier
        .surface(SurfaceTone.Flat, CallTileShape)
        .then(speakingModifier)
        .semantics(mergeDescendants = true) { contentDescription = description }
        .testTag("group-call-tile")

    Box(modifier = tileModifier) {
        // Only this full-size inner layer feeds the backdrop, so the grid button samples the video
        // or avatar. The caption and the button are siblings outside it and are not sampled.
        Box(
            modifier = Modifier
                .matchParentSize()
                .then(if (backdrop != null) Modifier.backdropSource(backdrop) else Modifier),
        ) {
            // Both checks are needed. A tile with video but no renderer, or a renderer but no
            // video, falls back to the avatar.
            if (tile.video != null && video != null) {
                video(tile, Modifier.matchParentSize().testTag("group-call-tile-video"))
            } else {
                val name = GroupCallText.name(tile, localizer)
                AvatarStamp(
                    AvatarContent.Initials(name.ifEmpty { tile.id }, tile.id),
                    Modifier.align(Alignment.Center),
                    size = if (options.small) AvatarSize.Lg else AvatarSize.Hero,
                )
            }
        }
        // Caption and grid button are composed after the content box, so they draw above the video
        // or avatar.
        TileCaption(tile, Modifier.align(Alignment.BottomStart))
        options.onGrid?.let { GridButton(it, backdrop, Modifier.align(Alignment.TopEnd)) }
    }
}

/* Opens the multi-person grid. A glass round over the camera tile, drawn
 * against the tile's backdrop when one is available. */
@Composable
private fun GridButton(onGrid: () -> Unit, backdrop: Backdrop?, modifier: Modifier) {
    IconButton(
        icon = IconName.LAYOUT_GRID,
        label = text(StringKeys.nativeGroupCallGrid),
        testId = "group-call-grid",
        onClick = onGrid,
        modifier = modifier.padding(Spacing.step3),
        kind = IconButtonKind.Glass,
        backdrop = backdrop,
    )
}

/* Name + mute signal on a frosted pill, placed by the caller (bottom-start of the
 * tile, away from the grid button in the top-end corner). */
@Composable
private fun TileCaption(tile: GroupCallTile, modifier: Modifier) {
    // Nothing to show for an unmuted tile without a name, so the caption is
    // skipped entirely in that case.
    val localizer = LocalLocalizer.current
    val name = GroupCallText.name(tile, localizer)
    // A muted tile with no name still shows the pill, holding only the mic-off icon. An unmuted
    // named tile shows only the name.
    if (tile.micEnabled && name.isEmpty()) return
    // Frosted chrome over the camera — a tinted surface pill (no blur).
    Row(
        modifier
            .padding(Spacing.step3)
            .background(Palette.surfaceElevatedA88, PillShape)
            .padding(horizontal = Spacing.step2, vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mute icon comes before the name, so it sits at the pill's leading edge.
        if (!tile.micEnabled) {
            LifeOSIcon(
                IconName.MICROPHONE_OFF,
                Modifier.testTag("group-call-tile-muted"),
                size = Metrics.iconSizeSm,
                tint = Palette.inkSecondary,
            )
        }
        if (name.isNotEmpty()) {
            LifeOSText(name, style = TextStyle.Label, color = Palette.ink, maxLines = 1)
        }
    }
}
