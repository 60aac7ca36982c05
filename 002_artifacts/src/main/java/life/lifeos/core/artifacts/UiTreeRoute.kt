/*
 * Renders parsed geo nodes as Compose cards: a route card, a bare link row and a taxi card. Each
 * entry point parses its UiNode through UiGeoNodes inside remember keyed on the node, so parsing
 * reruns only when the node changes. A null parse result means the view draws nothing at all.
 * RouteEnd and OpenIn are the shared pieces. Every link row takes its enabled flag from
 * scope.host.press.enabled at compose time.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.maps.routeEnds
import life.lifeos.core.strings.StringKeys

// Route rendering: an optional map reduced to the route's endpoints, the
// mode/summary header, the from/to pair, the open-in handoff row and
// attribution. Taxi shows a header, the pickup/destination pair and the
// ride options.

@Composable
internal fun RouteView(scope: UiScope, node: UiNode, modifier: Modifier) {
    // A node that does not parse as a route returns before the Column, so not even the test tag is
    // emitted.
    val route = remember(node) { UiGeoNodes.route(node) } ?: return
    Column(
        modifier = modifier.testTag("ui-tree-route"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        val map = route.map
        if (map != null) {
            // Only the reduced points are drawn. The copy keeps the rest of the map data
            // unchanged, and the scene gets the same links as the open-in row.
            val ends = map.copy(points = map.points.routeEnds())
            GeoMapFigure(scope, GeoScene(ends, StringKeys.conversationPlacesRouteTitle.text(), route.links), Modifier)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon comes from the raw mode string. See modeIcon for the fallback.
            LifeOSIcon(modeIcon(route.mode), tint = Palette.inkSecondary)
            BasicText(
                text = route.summary,
                modifier = Modifier.testTag("ui-tree-route-summary").headingNode(),
                style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
            )
        }
        // A null label makes RouteEnd skip its caption as well, so an endpoint without a name
        // leaves no "From" or "To" line.
        RouteEnd(StringKeys.conversationPlacesFrom.text(), route.from.label)
        RouteEnd(StringKeys.conversationPlacesTo.text(), route.to.label)
        OpenIn(route.links, scope.host.press.enabled)
        GeoCredits(route.attribution.text)
    }
}

@Composable
internal fun MapLinksView(scope: UiScope, node: UiNode, modifier: Modifier) {
    // Only the open-in row is rendered, so an empty link list yields an empty but still tagged
    // Column.
    val links = remember(node) { UiGeoNodes.mapLinks(node) } ?: return
    Column(
        modifier = modifier.testTag("ui-tree-map-links"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) { OpenIn(links.links, scope.host.press.enabled) }
}

@Composable
internal fun TaxiView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val taxi = remember(node) { UiGeoNodes.taxi(node) } ?: return
    Column(
        modifier = modifier.testTag("ui-tree-taxi"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(IconName.DELIVERY, tint = Palette.inkSecondary)
            BasicText(
                text = StringKeys.conversationPlacesTaxiTitle.text(),
                modifier = Modifier.headingNode(),
                style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
            )
        }
        // A missing origin is shown as the "pickup here" string rather than being dropped. The
        // destination label, if null, still removes its row.
        RouteEnd(StringKeys.conversationPlacesFrom.text(), taxi.from?.label ?: StringKeys.conversationPlacesPickupHere.text())
        RouteEnd(StringKeys.conversationPlacesTo.text(), taxi.to.label)
        // Ride options go straight to GeoLinks with no "Open in" caption, unlike OpenIn.
        GeoLinks(taxi.options, Modifier.testTag("ui-tree-taxi-options"), scope.host.press.enabled)
    }
}

@Composable
private fun RouteEnd(caption: String, label: String?) {
    // Returning before the Column keeps the caption and label together: both show or neither does.
    if (label == null) return
    Column(modifier = Modifier.testTag("ui-tree-route-end"), verticalArrangement = Arrangement.Top) {
        BasicText(
            text = caption,
            style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
        )
        BasicText(text = label, style = textStyle(TextStyle.Body).copy(color = Palette.ink))
    }
}

/** The "Open in …" handoff row shared by route and map-links. */
@Composable
internal fun OpenIn(links: List<GeoLink>, enabled: Boolean) {
    // Empty links suppress the caption too, so no orphan "Open in" heading appears.
    if (links.isEmpty()) return
    BasicText(
        text = StringKeys.conversationPlacesOpenIn.text(),
        style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
    )
    GeoLinks(links, enabled = enabled)
}

/**
 * The match is exact and case-sensitive, so "Drive" falls to "route". getValue throws
 * NoSuchElementException if the catalog lacks the key.
 */
private fun modeIcon(mode: String): IconName = when (mode) {
    "drive" -> UiTreeCatalog.icons.getValue("car")
    "walk" -> UiTreeCatalog.icons.getValue("walk")
    else -> UiTreeCatalog.icons.getValue("route")
}
