package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Pick which site to save an artifact into: "make a new site" or an existing one.
 * A window-class adaptive `open` picker — the shared [ActionMenu] on a regular
 * window, a bottom sheet on a compact one, where `open=false` renders nothing.
 * [onPicked]`(null)` = dismissed; `SiteChoice(null)` = "New site"; a site otherwise.
 */
@Composable
fun SiteTargetPicker(
    open: Boolean,
    choice: SiteTargetChoice,
    onPicked: (SiteChoice?) -> Unit,
) {
    // The menu takes `open` and shows or hides itself, so it is always composed; the sheet has no
    // such flag, so it is composed only while open.
    if (LocalWindowWidthClass.current.isRegular) {
        ActionMenu(
            expanded = open,
            onDismiss = { onPicked(null) },
            width = MenuWidth.Wide,
        ) {
            // Both branches share this list, so rows, tags and checks match on either window
            // class.
            SiteTargets(choice, onPicked)
        }
    } else if (open) {
        LifeOSSheet(
            onDismiss = { onPicked(null) },
            head = SheetHead(text(StringKeys.conversationSiteDialogTarget)),
        ) {
            Column(Modifier.padding(horizontal = Spacing.step2)) { SiteTargets(choice, onPicked) }
        }
    }
}

@Composable
private fun ColumnScope.SiteTargets(choice: SiteTargetChoice, onPicked: (SiteChoice?) -> Unit) {
    // A null chosen siteId checks the "New site" row; otherwise only the row whose id equals it is
    // checked.
    val chosen = choice.chosen.siteId
    MenuItem(
        text = MenuItemText(text(StringKeys.conversationSiteDialogNewSite)),
        testId = "site-target-new",
        onClick = { onPicked(SiteChoice(null)) },
        trailing = MenuItemTrailing.Check(chosen == null),
    )
    // When SiteLink.of gives null for a site's url, the row shows the name with no domain.
    choice.sites.forEach { site ->
        MenuItem(
            text = MenuItemText(site.name, SiteLink.of(site.url)?.domain),
            testId = "site-target-${site.id}",
            onClick = { onPicked(SiteChoice(site)) },
            trailing = MenuItemTrailing.Check(chosen == site.id),
        )
    }
}
