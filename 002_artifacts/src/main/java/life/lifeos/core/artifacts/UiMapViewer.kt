package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalDarkTheme
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.fullScreenDialogProperties
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.maps.LiveMap
import life.lifeos.core.maps.LiveMapContent
import life.lifeos.core.maps.MapMarkTap
import life.lifeos.core.maps.MapTheme
import life.lifeos.core.strings.StringKeys

/**
 * Fullscreen live map for a geo scene, hosted in a full-screen `Dialog`: the map
 * fills the space under the top bar, with the tile attribution overlaid at its
 * bottom end. Tapping a mark goes through [MapMarkTap.toggle], which sets or
 * clears the selection; a selected numbered place shows its [MapPlaceCard] below
 * the map. The note collapses to [MAP_NOTE_LINES] lines, and the scene's routes
 * live behind the shared [GeoRouteMenu] while nothing is selected.
 */
@Composable
fun UiMapViewer(
    scene: GeoScene,
    onClose: () -> Unit,
) {
    val theme = MapTheme.of(LocalDarkTheme.current)
    // The fixed tile credits always come first. A null scene attribution is dropped, so there is
    // no blank second line.
    val credits = listOfNotNull("© OpenFreeMap © OpenMapTiles © OpenStreetMap", scene.map.attribution).joinToString(separator = "\n")
    // Keyed on the scene, so a new scene starts with nothing selected instead of keeping a number
    // that may not exist in it. Null means no selection.
    var selected by remember(scene) { mutableStateOf<Int?>(null) }
    // Marks are only tappable when the scene has places to reveal.
    val pick = if (scene.places.isEmpty()) null else { tapped: Int? -> selected = MapMarkTap.toggle(selected, tapped) }
    Dialog(onDismissRequest = onClose, properties = fullScreenDialogProperties()) {
        Column(
            modifier =
                Modifier.fillMaxSize().background(Palette.surface).safeDrawingPadding().exposeTestTags()
                    .testTag("ui-tree-map-viewer"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TopBar(
                title = scene.title,
                // The close button sits at the trailing end.
                actions = { IconButton(icon = IconName.CLOSE, label = text(StringKeys.commonClose), testId = "ui-tree-map-viewer-close", onClick = onClose) },
            )
            // The weight gives the map whatever height is left, so a card, note or route menu
            // below it shrinks the map.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Passing `selected` keeps the highlighted mark in step with the card. A null
                // `pick` leaves the marks untappable.
                LiveMap(content = LiveMapContent(scene.map.points, scene.map.line, selected), theme = theme, modifier = Modifier.fillMaxSize(), onTap = pick)
                // Declared after the map in the same Box, so it draws on top of it at the bottom
                // end.
                BasicText(
                    text = credits,
                    modifier =
                        Modifier.align(Alignment.BottomEnd)
                            .background(Palette.surfaceElevatedA88)
                            .padding(horizontal = Spacing.step2, vertical = Spacing.step1)
                            .testTag("ui-tree-map-viewer-attribution"),
                    style = textStyle(TextStyle.CaptionSRegular).copy(color = Palette.inkSecondary),
                )
            }
            // The non-null check matters: with nothing selected, `selected` is null, and a place
            // without a number would otherwise match on null == null and show a card.
            val place = scene.places.find { it.number != null && it.number == selected }
            if (place != null) {
                MapPlaceCard(place = place, images = scene.images, modifier = Modifier.padding(Spacing.step4))
            }
            scene.note?.let { PlaceNote(note = it, lines = MAP_NOTE_LINES, modifier = Modifier.padding(start = Spacing.step4, top = Spacing.step3, end = Spacing.step4)) }
            // While a place is selected, its card shows that place's own routes, so the scene-wide
            // menu is hidden rather than shown twice.
            if (scene.links.isNotEmpty() && selected == null) {
                GeoRouteMenu(
                    links = scene.links,
                    modifier = Modifier.padding(Spacing.step4).testTag("ui-tree-map-viewer-links"),
                )
            }
        }
    }
}

/**
 * The card for the selected numbered place: its number, its facts and its own
 * outgoing routes, plus its photo when images are available.
 */
@Composable
fun MapPlaceCard(place: GeoPlace, images: UiTreeImages?, modifier: Modifier) =
    Row(
        modifier = modifier.fillMaxWidth().testTag("ui-tree-map-viewer-place"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // No number glyph for an unnumbered place; the facts and links still render.
        place.number?.let { number -> GeoNumber(number = number) }
        // Weighted so the facts fill the width between the number glyph and the photo.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            PlaceFacts(place = place, noteLines = MAP_NOTE_LINES, modifier = Modifier)
            if (place.links.isNotEmpty()) {
                GeoRouteMenu(links = place.links, modifier = Modifier.padding(top = Spacing.step1).testTag("ui-tree-map-viewer-place-links"))
            }
        }
        if (images != null) {
            PlacePhoto(place = place, images = images)
        }
    }

/**
 * Shared by the scene note and the place facts, so both collapse to the same height.
 */
private const val MAP_NOTE_LINES = 3
