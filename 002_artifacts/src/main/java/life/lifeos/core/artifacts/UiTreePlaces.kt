/*
 * Renders geographic UI-tree nodes (one place, a list of places, a rating) as Compose views. Each
 * public entry point parses its node through UiGeoNodes and draws nothing when parsing yields
 * null. Place rows are built by PlaceSummary, which lays out a number badge, PlaceFacts and a
 * photo, and which, when tappable, keeps local state that opens a UiMapViewer on a scene built by
 * placeScene. One UiTreeImages from rememberPlaceImages is shared by every row and by the list's
 * map figure. Only the list view supplies an origin point; the single-place view passes null.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.maps.MapPoint
import life.lifeos.core.maps.mapSnapshots
import life.lifeos.core.strings.StringKeys

// Line budget for the note in a place row.
private const val FEED_NOTE_LINES = 2

// A single place: its summary row, contacts, open-in links and credits.
@Composable
fun PlaceView(scope: UiScope, node: UiNode, modifier: Modifier) {
    // Parsing is keyed on node, so it reruns only when the node changes; a null result means the
    // node is not a place and the view draws nothing.
    val place = remember(node) { UiGeoNodes.place(node) } ?: return
    // This flag gates only the contacts and open-in links; the summary row's tap-to-map depends on
    // the live map instead.
    val enabled = scope.host.press.enabled
    val images = rememberPlaceImages(scope.host)
    Column(
        modifier = modifier.testTag("ui-tree-place"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        PlaceSummary(place = place, origin = null, images = images)
        PlaceContacts(place, enabled)
        OpenIn(place.links, enabled)
        GeoCredits(place.attribution.text)
    }
}

// A list of places under an optional map; each row is framed from the origin point.
@Composable
fun PlacesView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val places = remember(node) { UiGeoNodes.places(node) } ?: return
    // The origin is the first map point flagged as origin. It is null when the list has no map or
    // no point is flagged, and then each row's viewer shows the place alone.
    val origin = places.map?.points?.firstOrNull { it.origin }
    val images = rememberPlaceImages(scope.host)
    Column(
        modifier = modifier.testTag("ui-tree-places"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // The map figure is drawn only when the list carries a map, and it receives every place
        // plus the shared image loader.
        places.map?.let { map ->
            GeoMapFigure(
                scope,
                GeoScene(map, text(StringKeys.conversationPlacesMapTitle), places = places.places, images = images),
                modifier = Modifier,
            )
        }
        places.places.forEach { place ->
            PlaceSummary(place = place, origin = origin, images = images)
        }
        GeoCredits(places.attribution.text)
    }
}

/**
 * Parses the node as a rating and draws a RatingLine, or draws nothing when the node is not a
 * rating.
 */
@Composable
fun RatingView(node: UiNode, modifier: Modifier) {
    val rating = remember(node) { UiGeoNodes.rating(node) } ?: return
    RatingLine(rating, modifier)
}

// One place as a card row. When a live map is available and the place is on it,
// tapping the row opens the full interactive map framed from `origin`.
@Composable
private fun PlaceSummary(
    place: GeoPlace,
    origin: MapPoint?,
    images: UiTreeImages,
) {
    // Both conditions must hold. Otherwise the row gets a plain Modifier, is not clickable, and
    // viewing can never become true.
    val navigable = mapSnapshots().live && place.attribution.onOurMap
    // This state is local to each summary. The viewer's dismiss callback resets it to false.
    var viewing by remember { mutableStateOf(false) }
    val openMap =
        if (navigable) {
            Modifier.clickable(
                onClickLabel = text(StringKeys.conversationPlacesOpenMap),
                role = Role.Button,
                onClick = { viewing = true },
            )
        } else {
            Modifier
        }
    Row(
        modifier = openMap.fillMaxWidth().testTag("ui-tree-place-open"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        place.number?.let { GeoNumber(it) }
        // weight(1f) lets the facts column take the leftover width, so the trailing photo keeps
        // its own size.
        PlaceFacts(place = place, noteLines = FEED_NOTE_LINES, modifier = Modifier.weight(1f))
        PlacePhoto(place = place, images = images)
    }
    // The full interactive map, shown until dismissed.
    if (viewing) UiMapViewer(placeScene(place, origin)) { viewing = false }
}

// A place's name, details, address, note, rating and hours.
@Composable
fun PlaceFacts(
    place: GeoPlace,
    noteLines: Int,
    modifier: Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        BasicText(
            text = place.name,
            modifier = Modifier.headingNode(),
            style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
        )
        // Category "Cafe" with a null distance yields "Cafe"; when both are null the result is an
        // empty string, which PlaceDetails hides.
        PlaceDetails(listOfNotNull(place.category, place.distance).joinToString(" · "))
        // For example, "1 Main St" and "Springfield" join to "1 Main St, Springfield". With both
        // null the string is empty and the address line is skipped.
        val address = listOfNotNull(place.address, place.locality).joinToString(", ")
        address.takeIf { it.isNotEmpty() }?.let {
            BasicText(
                text = it,
                modifier = Modifier.testTag("ui-tree-place-address"),
                style = textStyle(TextStyle.BodyS).copy(color = Palette.inkSecondary),
            )
        }
        place.note?.let { PlaceNote(it, noteLines) }
        place.rating?.let { RatingLine(it) }
        place.hours?.let { PlaceHours(it) }
    }
}

// The editorial note, clamped to `lines` with an ellipsis.
@Composable
fun PlaceNote(
    note: String,
    lines: Int,
    modifier: Modifier = Modifier,
) {
    BasicText(
        text = note,
        modifier = modifier.testTag("ui-tree-place-note"),
        style = textStyle(TextStyle.BodyS).copy(color = Palette.ink),
        overflow = TextOverflow.Ellipsis,
        maxLines = lines,
    )
}

// Category and distance; nothing is shown when both are missing.
@Composable
private fun PlaceDetails(details: String) {
    if (details.isNotEmpty()) {
        BasicText(
            text = details,
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
        )
    }
}

// The opening hours with a clock icon beside them.
@Composable
private fun PlaceHours(hours: String) {
    Row(
        modifier = Modifier.testTag("ui-tree-place-hours"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(IconName.CLOCK, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
        BasicText(
            text = hours,
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkSecondary),
        )
    }
}

/**
 * Builds the viewer's scene from the origin (if any) followed by the place as a labelled, numbered
 * point. listOfNotNull drops a null origin, leaving a single-point map with no line or image, and
 * the place id is passed as the map result.
 */
private fun placeScene(
    place: GeoPlace,
    origin: MapPoint?,
): GeoScene {
    val station =
        MapPoint(
            latitude = place.latitude,
            longitude = place.longitude,
            label = place.name,
            number = place.number,
        )
    return GeoScene(
        map =
            UiMap(
                points = listOfNotNull(origin, station),
                line = null,
                image = null,
                result = place.id,
                attribution = place.attribution.text,
            ),
        title = place.name,
        links = place.links,
        note = place.note,
    )
}
