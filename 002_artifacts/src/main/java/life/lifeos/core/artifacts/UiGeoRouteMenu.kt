/*
 * Shows a compact outline button that, when tapped, lets the user choose among route links and
 * opens the chosen link's URL. On regular-width windows the choices appear in a dropdown inside
 * the button's Box, and on other widths they appear in a sheet drawn outside that Box. Both paths
 * share one expanded flag and one pick callback, and RouteApps renders the same item list for
 * either.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Route app picker: a dropdown menu on wide windows, a sheet otherwise. */
@Composable
fun GeoRouteMenu(links: List<GeoLink>, modifier: Modifier = Modifier) {
    val open = rememberUiLinkOpener()
    var expanded by remember { mutableStateOf(false) }
    val wide = LocalWindowWidthClass.current.isRegular
    val title = text(StringKeys.conversationPlacesRouteTitle)
    // Remembered per opener, so the same lambda is reused across recompositions while the opener
    // is unchanged; it closes the menu or sheet before opening the URL.
    val pick: (GeoLink) -> Unit = remember(open) { { link -> expanded = false; open(link.url) } }
    Box(
        modifier = modifier.testTag("ui-tree-geo-route"),
        contentAlignment = Alignment.TopStart,
    ) {
        LifeOSButton(
            title = title,
            testId = "ui-tree-geo-route-button",
            onClick = { expanded = true },
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
        )
        if (wide) {
            ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
                RouteApps(links, pick)
            }
        }
    }
    // Checked outside the Box so the sheet is not positioned by it; if the window turns wide while
    // the sheet is open, the sheet goes away and the dropdown shows instead, because expanded
    // stays true.
    if (expanded && !wide) {
        LifeOSSheet(
            onDismiss = { expanded = false },
            head = SheetHead(title = title),
        ) {
            Column(
                modifier = Modifier.padding(horizontal = Spacing.step2),
                verticalArrangement = Arrangement.Top,
            ) {
                RouteApps(links, pick)
            }
        }
    }
}

@Composable
private fun RouteApps(links: List<GeoLink>, pick: (GeoLink) -> Unit) {
    val localizer = LocalLocalizer.current
    // One item per link, in list order, so an empty list shows an empty menu or sheet; test tags
    // are built from the provider, so two links with the same provider get the same tag.
    links.forEach { link ->
        MenuItem(
            text = MenuItemText(link.name(localizer)),
            testId = "ui-tree-geo-route-${link.provider}",
            onClick = { pick(link) },
        )
    }
}
