/*
 * Renders map scenes as cards within a UI tree. MapNodeView reads a node as a map, picks a title
 * and passes a GeoScene to GeoMapFigure. GeoMapFigure builds a clipped frame with a capped aspect
 * ratio and asks MapFigure to fill it. MapFigure waits for its measured size before it builds a
 * snapshot request. It then lets MapShown.of choose what to draw, and its Boolean result tells the
 * caller whether to add tile credits. Tapping opens UiMapViewer only while snapshots are live.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import kotlin.math.roundToInt

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.maps.MapFrame
import life.lifeos.core.maps.MapFraming
import life.lifeos.core.maps.MapLine
import life.lifeos.core.maps.MapMarksLayer
import life.lifeos.core.maps.MapPicture
import life.lifeos.core.maps.MapPoint
import life.lifeos.core.maps.MapSnapshotKey
import life.lifeos.core.maps.MapSnapshotRequest
import life.lifeos.core.maps.MapTheme
import life.lifeos.core.maps.mapSnapshots
import life.lifeos.core.maps.rememberMapPicture
import life.lifeos.core.maps.screenLine
import life.lifeos.core.maps.screenMarks
import life.lifeos.core.strings.StringKeys

/**
 * Width-to-height ratio of the frame. For example, a width of 360 px gives 360 / 1.777… = 202.5,
 * which rounds to 203 px before the ceiling cap.
 */
private const val MAP_ASPECT = 16f / 9f

/** A map scene as a card; when snapshots are live, tapping it opens the map viewer. */
@Composable
internal fun GeoMapFigure(scope: UiScope, scene: GeoScene, modifier: Modifier) {
    val map = scene.map
    // Remembered per map and used as the frame's content description. mapTitle falls back to the
    // same words.
    val words = remember(map) { UiMapNode.words(map.points) }
    val live = mapSnapshots().live
    // Resolved through the host only when the map carries an image reference; otherwise null
    // reaches MapFigure as the server argument.
    val server = map.image?.let(scope.host::image)
    // Held here so the viewer's onClose can reset it. The viewer is composed only while it is
    // true.
    var open by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.defaultMinSize(minWidth = Metrics.imageSetSingleWidth).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // Shared base for both frame variants. clip follows mapFrame, so it cuts to the measured,
        // capped size.
        val openFrame = Modifier
            .fillMaxWidth()
            .mapFrame(mapCeiling())
            .clip(TileShape)
            .semantics { contentDescription = words }
        val label = text(StringKeys.conversationArtifactsLocationOpenMap, mapOf("name" to scene.title))
        val frame =
            if (live) {
                openFrame
                    .clickable(role = Role.Image, onClickLabel = label) { open = true }
                    .testTag("ui-tree-map-open")
            } else {
                openFrame
            }
        // True only when the own snapshot was drawn. Server images, placeholders and the
        // unavailable state get no credits line here.
        val ownAttribution = MapFigure(map.points, map.line, server, frame)
        if (ownAttribution) {
            // Tile credits for the built-in snapshot.
            BasicText(
                text = "\u00A9 OpenFreeMap \u00A9 OpenMapTiles \u00A9 OpenStreetMap",
                modifier = Modifier.testTag("ui-tree-map-attribution"),
                style = textStyle(TextStyle.CaptionSRegular).copy(color = Palette.inkMuted),
            )
        }
    }
    // Composed as a sibling after the Column, not inside the card.
    if (open) UiMapViewer(scene = scene, onClose = { open = false })
}

/** A map node: its figure, titled, with its credits when it has any. */
@Composable
internal fun MapNodeView(scope: UiScope, node: UiNode, modifier: Modifier) {
    // The node is re-parsed only when it changes. If it cannot be read as a map, nothing is drawn.
    val map = remember(node) { UiMapNode.of(node) } ?: return
    Column(
        modifier = modifier.testTag("ui-tree-map").fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty Modifier is passed because this Column already carries the width and test tag.
        GeoMapFigure(scope, GeoScene(map, mapTitle(scope, node, map.points)), Modifier)
        // Node-level credits appear under the figure whenever attribution is present, independent
        // of the snapshot credits.
        map.attribution?.let { GeoCredits(it) }
    }
}

/**
 * Draws the map's own snapshot, the server image, a pending placeholder or an
 * unavailable state. Returns `true` when it drew the own snapshot.
 */
@Composable
private fun MapFigure(
    points: List<MapPoint>,
    line: MapLine?,
    server: UiTreeImage?,
    modifier: Modifier,
): Boolean {
    val density = LocalDensity.current.density
    val theme = MapTheme.of(LocalDarkTheme.current)
    // Size starts at zero, so request stays null until the first onSizeChanged. No snapshot is
    // requested for an unmeasured box.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val request =
        remember(points, line, theme, size, density) {
            // The request is rebuilt whenever points, line, theme, size or density change; a
            // resize or theme switch yields a new request.
            if (size == IntSize.Zero) null else mapSnapshotRequest(points, line, theme, size, density)
        }
    val picture = rememberMapPicture(request)
    val shown = MapShown.of(picture = picture, server = server)
    // Reporting the measured size back triggers recomposition, which creates the first real
    // request.
    Box(modifier.onSizeChanged { size = it }) {
        when (shown) {
            // Marks and line are projected with the snapshot's own camera.
            MapShown.Own -> {
                Image(
                    (picture as MapPicture.Ready).image,
                    null,
                    Modifier.fillMaxSize().testTag("ui-tree-map-snapshot"),
                    contentScale = ContentScale.Crop,
                )
                // Marks and line are projected with the same camera, size and density as the
                // request, so they line up with the cropped image.
                request?.let {
                    MapMarksLayer(
                        it.camera.screenMarks(points.map(MapFraming::mark), size, density),
                        line = it.camera.screenLine(line, size, density),
                    )
                }
            }
            MapShown.Server ->
                ArtifactImage(
                    (server as UiTreeImage.Ready).inPlace,
                    Modifier.matchParentSize().testTag("ui-tree-map-image"),
                )
            MapShown.Drawing -> ArtifactSkeleton(Modifier.testTag("ui-tree-map-pending"), fill = nestedFill)
            MapShown.ServerPending ->
                ArtifactSkeleton(
                    Modifier.matchParentSize().testTag("ui-tree-map-image-pending"),
                    text(StringKeys.conversationPlacesMapTitle),
                    nestedFill,
                )
            MapShown.Unavailable ->
                Box(
                    Modifier.fillMaxSize().background(nestedFill).testTag("ui-tree-map-unavailable"),
                    contentAlignment = Alignment.Center,
                ) {
                    LifeOSIcon(name = IconName.LOCATION, tint = Palette.inkSecondary)
                }
        }
    }
    // Only the Own case reports true. GeoMapFigure uses this to decide whether to show the tile
    // credits.
    return shown == MapShown.Own
}

/** A snapshot request framed to the card's size in dp, keyed on everything that shapes it. */
private fun mapSnapshotRequest(
    points: List<MapPoint>,
    line: MapLine?,
    theme: MapTheme,
    size: IntSize,
    density: Float,
): MapSnapshotRequest {
    // Pixel size is divided by density to get dp. For example, 720 × 405 px at density 2 becomes a
    // 360 × 202.5 dp frame.
    val frame = MapFrame(size.width.toDouble() / density, size.height.toDouble() / density, 24.0)
    val camera = MapFraming.camera(points, frame, line)
    // The key combines points, camera, theme, size and line. Density travels alongside it in the
    // request.
    return MapSnapshotRequest(MapSnapshotKey.of(points, camera, theme, size, line), camera, density)
}

/**
 * Precedence is a single point's label, then the parent node's "title", then the points' words.
 * For example, two points under a parent with no title fall through to the words.
 */
private fun mapTitle(
    scope: UiScope,
    node: UiNode,
    points: List<MapPoint>,
): String {
    // A single point's own label is the title.
    points.singleOrNull()?.label?.let { return it }
    // Otherwise the title of the node that holds this one.
    scope.tree.tree.nodes
        .firstOrNull { parent -> parent.children.orEmpty().contains(node.id) }
        ?.string("title")
        ?.let { return it }
    return UiMapNode.words(points)
}

/** The tallest a map frame may be: the lower of the media and feed image ceilings. */
@Composable internal fun mapCeiling(): Dp = minOf(LayoutMetrics.mediaMaxHeight, FeedImageHeight.max())

/**
 * Gives the content a fixed size, so a child's own size preferences are ignored.
 */
private fun Modifier.mapFrame(most: Dp): Modifier =
    layout { measurable, constraints ->
        val width =
            if (constraints.hasBoundedWidth) constraints.maxWidth else Metrics.imageSetSingleWidth.roundToPx()
        // The aspect-derived height is first capped at most, then clamped into the incoming
        // constraints. When minHeight exceeds the cap, minHeight wins.
        val height =
            (width / MAP_ASPECT).roundToInt().coerceAtMost(most.roundToPx()).coerceIn(constraints.minHeight, constraints.maxHeight)
        // The child is measured at exactly the chosen size and placed at the origin.
        val placeable = measurable.measure(Constraints.fixed(width = width, height = height))
        layout(width, height) { placeable.place(0, 0) }
    }
