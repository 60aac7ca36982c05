/*
 * Renders a message's photos and videos as one tiled collage. MediaCollageView keeps at most the
 * first ten artifacts, gets their aspect values from the services once per list, and passes them
 * to collagePolicy, which calls MediaCollage.layout at measure time to size and place each child
 * tile. Each tile is a MediaTile in a clickable Box that calls openMedia with the full list, so
 * the presenter can also reach media left out of the collage. When media are cut off, the last
 * tile shows an OverflowBadge and its video stays a poster; MetaPill lays the message meta over
 * the bottom-end corner in dark colors.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import kotlin.math.min
import kotlin.math.roundToInt

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSColors
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.LocalLifeOSColors
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Lays out up to ten photos/videos of a message as one collage ([MediaCollage]).
 * Each tile opens the presenter over the whole run; the meta sits in a pill
 * at the bottom-end corner of the collage.
 */
@Composable
fun MediaCollageView(
    media: List<RoomArtifact>,
    origin: ArtifactViewing,
    meta: @Composable (() -> Unit)?,
) {
    // Nothing is drawn when artifactServices() gives null.
    val services = artifactServices() ?: return
    val localizer = LocalLocalizer.current
    // Example: 13 media give 10 tiles, and the tenth tile shows +3.
    val collected = media.take(10)
    // Keyed on the kept list, so the aspects are framed again only when that list changes, not on
    // every recomposition.
    val aspects = remember(collected) { services.aspects.frame(collected) }
    // The TileShape clip rounds the whole collage, including the meta pill drawn inside this Box.
    Box(Modifier.clip(TileShape)) {
        Layout(
            content = {
                collected.forEachIndexed { index, artifact ->
                    val label = mediaOpenLabel(artifact, localizer)
                    Box(
                        Modifier
                            .clipToBounds()
                            .clickable(onClickLabel = label, role = Role.Button) {
                                // Passes the full media list, not just the kept ten, so the
                                // presenter's run includes hidden items.
                                openMedia(services, artifact, origin, media)
                            }
                            .semantics { contentDescription = label }
                            .testTag("artifact-media-open"),
                    ) {
                        // True only for the tenth tile when more than ten media exist, e.g. index
                        // 9 with 12 media.
                        val overflow = index == collected.lastIndex && media.size > collected.size
                        // The overflow tile is not live, so a video there gets Poster mode instead
                        // of Feed.
                        MediaTile(artifact, origin.roomId, services, live = !overflow)
                        // the last shown tile counts the media left out of the collage
                        if (overflow) OverflowBadge(media.size - collected.size)
                    }
                }
            },
            measurePolicy = collagePolicy(aspects),
        )
        // Declared after the Layout, so the pill draws on top of the tiles.
        if (meta != null) MetaPill(Modifier.align(Alignment.BottomEnd), meta)
    }
}

/** Open label for a tile: the enlarge text for a photo, the open text otherwise; names the artifact. */
fun mediaOpenLabel(artifact: RoomArtifact, localizer: Localizer): String =
    if (ArtifactDisplay.of(artifact) == ArtifactDisplay.Photo) {
        localizer.text(
            StringKeys.conversationArtifactsImageEnlarge,
            mapOf("name" to artifact.name),
        )
    } else {
        localizer.text(
            StringKeys.conversationArtifactsSiteOpenLabel,
            mapOf("name" to artifact.name),
        )
    }

@Composable
fun MediaTile(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
    live: Boolean,
) {
    // Any artifact that is not a Photo display is drawn as a video tile.
    if (ArtifactDisplay.of(artifact) == ArtifactDisplay.Photo) {
        PhotoTile(artifact, roomId, services)
    } else {
        VideoTile(VideoTileSpec(artifact, roomId, if (live) VideoTileMode.Feed else VideoTileMode.Poster), services)
    }
}

/** Open any collage tile in the presenter at its place in the run. */
fun openMedia(
    services: ArtifactServices,
    artifact: RoomArtifact,
    origin: ArtifactViewing,
    media: List<RoomArtifact>,
) {
    // The inline view hands off this artifact and playback is paused before the presenter opens.
    services.inline.handOff(artifact.id)
    services.playback.pause()
    // The viewing keeps the origin's room and message but points at the tapped artifact.
    services.presenter.openMedia(ArtifactViewing(artifact, origin.roomId, origin.messageId), media)
}

/** Measures each child to the planner's tile of the [MediaCollage] layout;
 * children without a planned tile get zero size and are not placed. */
private fun collagePolicy(aspects: List<Double>): MeasurePolicy =
    object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints,
        ): MeasureResult {
            // Example: a 400px maximum with a 320px cap gives 320px; an unbounded width falls back
            // to the cap.
            val capWidth = Metrics.bubbleMaxWidthPerson.roundToPx()
            val width = if (constraints.hasBoundedWidth) {
                min(constraints.maxWidth, capWidth)
            } else {
                capWidth
            }
            // Section spacing is the gap between tiles and mediaMaxHeight limits the collage
            // height, all in pixels as doubles.
            val collage = MediaCollage.layout(
                aspects,
                width.toDouble(),
                Spacing.section.toPx().toDouble(),
                LayoutMetrics.mediaMaxHeight.toPx().toDouble(),
            )
            // Child index matches tile index, since children are emitted in the same order as the
            // aspects.
            val placeables = measurables.mapIndexed { index, measurable ->
                val tile = collage.tiles.getOrNull(index)
                measurable.measure(
                    if (tile == null) {
                        Constraints.fixed(0, 0)
                    } else {
                        Constraints.fixed(tile.width.roundToInt(), tile.height.roundToInt())
                    },
                )
            }
            // The collage size is rounded to whole pixels, as is each tile's size and position.
            return layout(collage.width.roundToInt(), collage.height.roundToInt()) {
                placeables.forEachIndexed { index, placeable ->
                    val tile = collage.tiles.getOrNull(index) ?: return@forEachIndexed
                    placeable.place(tile.x.roundToInt(), tile.y.roundToInt())
                }
            }
        }
    }

/** Dark pill holding the message meta over the collage corner. */
@Composable
fun MetaPill(modifier: Modifier = Modifier, meta: @Composable () -> Unit) {
    // The dark palette and dark-theme flag let the meta content draw against the dark scrim
    // whatever the app theme is.
    CompositionLocalProvider(
        LocalLifeOSColors provides LifeOSColors.dark,
        LocalDarkTheme provides true,
    ) {
        // The outer padding insets the pill from the collage corner; the inner padding spaces the
        // meta inside the scrim.
        Box(
            modifier
                .padding(Spacing.step2)
                .background(Palette.scrim, CircleShape)
                .padding(horizontal = Spacing.step2, vertical = Spacing.hair),
        ) {
            meta()
        }
    }
}

/**
 * Covers the whole tile with the scrim and clears its semantics, so the count is not announced
 * apart from the tile's own label.
 */
@Composable
fun BoxScope.OverflowBadge(count: Int) {
    Box(
        Modifier.matchParentSize().background(Palette.scrim).clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText("+$count", style = TextStyle.Display, color = Palette.panelInk)
    }
}
