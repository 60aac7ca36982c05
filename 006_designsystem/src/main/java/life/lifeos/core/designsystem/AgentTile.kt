package life.lifeos.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.comparisons.maxOf
import life.lifeos.core.designsystem.icons.iconStroke

/** Tile side at which the avatar-tile shadow is specified; shadows scale relative to it. */
private val SHADOW_REFERENCE_SIDE = 40.dp

/** Glyph side as a fraction of the tile side. */
private const val GLYPH_RATIO = 0.5f

/**
 * The shared rounded frame a tile art is cropped to.
 *
 * Corner roundness comes from [TileCorner]. The shadow is scaled by the actual on-screen side.
 */
@Composable
fun TileFrame(
    side: Dp,
    corner: TileCorner,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(corner.percent)
    // Dp divided by Dp gives a plain factor. For example, an 80.dp tile gives 2, so every shadow
    // offset, blur and spread is doubled.
    val scale = side / SHADOW_REFERENCE_SIDE
    val shadows = Elevation.avatarTile.map {
        it.copy(x = it.x * scale, y = it.y * scale, blur = it.blur * scale, spread = it.spread * scale)
    }
    // The shadow is applied before the clip, so the clip does not cut off the shadow drawn outside
    // the shape.
    Box(
        modifier = modifier
            .size(side)
            .elevation(shadows, shape, fill = Color.Transparent)
            .clip(shape),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
fun TileImage(
    art: TileArt,
    modifier: Modifier = Modifier,
) {
    // Crop fills the whole frame without letterboxing, and the frame's clip trims the overflow.
    // The art has no content description of its own.
    Image(
        painter = tileArt(art, LocalDarkTheme.current),
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

/** The test tag for a tile of this tone. */
val AgentTone.tileTag: String
    get() = if (this == AgentTone.Lifeos) "avatar-lifeos-tile" else "avatar-agent-tile"

@Composable
fun AgentTileFace(
    tone: AgentTone,
    side: Dp,
    modifier: Modifier,
) {
    TileFrame(side, TileCorner.Agent, modifier.testTag(tone.tileTag)) {
        TileImage(art = tone.art)
    }
}

@Composable
fun SystemTileFace(
    tile: SystemTile,
    side: Dp,
    modifier: Modifier,
) {
    TileFrame(side, TileCorner.System, modifier.testTag("avatar-system-tile")) {
        TileImage(art = tile.art)
        // Without a glyph the tile shows only its art.
        tile.glyph?.let { glyph ->
            val iconDp = side * GLYPH_RATIO
            // The stroke grows with the glyph but never drops below the standard icon stroke.
            StrokedIcon(
                name = glyph,
                size = iconDp,
                line = maxOf(iconStroke, iconStroke * (iconDp / Metrics.iconSize)),
                tint = Palette.surfaceLogoCircle,
            )
        }
    }
}

/** True when this content paints as a tile. */
@Suppress("CyclomaticComplexMethod")
val AvatarContent.isTile: Boolean
    get() = when (this) {
        // A Photo is a tile only when its fallback is not Initials, and a Group takes its answer
        // from its face.
        AvatarContent.Lifeos -> true
        is AvatarContent.Agent -> true
        is AvatarContent.Photo -> fallback != AvatarFallback.Initials
        is AvatarContent.Initials -> false
        is AvatarContent.People -> false
        is AvatarContent.Topic -> false
        AvatarContent.Saved -> true
        AvatarContent.News -> true
        AvatarContent.Replies -> true
        AvatarContent.Folder -> true
        is AvatarContent.Group -> face.isTile
    }
