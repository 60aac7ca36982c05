package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import life.lifeos.core.designsystem.RailMenu
import life.lifeos.core.designsystem.SourceRail
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.LocalSectionRoot
import life.lifeos.core.shell.navigation.RouteSlot
import life.lifeos.core.shell.navigation.ShellChrome
import life.lifeos.core.shell.navigation.ShellStage
import life.lifeos.core.shell.navigation.SideShown
import life.lifeos.core.shell.navigation.StackChrome
import life.lifeos.core.strings.StringKeys

/**
 * The retained state-holder key for the list column — a stable constant, so the
 * pane's [SaveableStateProvider][androidx.compose.runtime.saveable.SaveableStateHolder.SaveableStateProvider]
 * scope keeps its identity (and its saved state) across every recomposition.
 */
private const val LIST_STATE_KEY = "shell-list"

/**
 * The split host — hands [ShellFrame] the rail, the list, the detail column and
 * the docked side pane for the stage's columns. The list keeps its **own saved
 * state** under [LIST_STATE_KEY].
 */
@Composable
internal fun SplitShell(
    views: ShellViews,
    stage: ShellStage,
    chrome: ShellChrome,
) {
    // The list column keys its state under one stable key, so a
    // recomposition swaps its content in place and never disturbs state.
    val list = rememberSaveableStateHolder()
    ShellFrame(
        stage.columns,
        ColumnSlots(
            rail = { views.rail() },
            list = {
                // The section root, told the list pane mode of the current
                // columns ([LocalListPaneMode]), under the retained list state.
                CompositionLocalProvider(LocalListPaneMode provides stage.columns.listPaneMode) {
                    list.SaveableStateProvider(key = LIST_STATE_KEY) {
                        RouteScreen(views.root, chrome.of(RouteSlot.SidebarRoot))
                    }
                }
            },
            content = { DetailColumn(views, stage, chrome) },
            side = {
                stage.dockedSide?.let { side -> DockedSide(views, side, chrome) }
            },
        ),
    )
}

/**
 * The **source rail** the shell hands the layout, a **construction of [SourceRail]**.
 * Its menu mark *is* [RailMenu] — the navigation-menu trigger, opened through the
 * provided drawer opener. Nothing is drawn when no opener is provided.
 */
@Composable
internal fun RailSlot() {
    // Without a provided opener this returns before SourceRail, so the rail slot stays empty.
    val openNavigationMenu = LocalOpenNavigationDrawer.current ?: return
    SourceRail(
        header = {
            RailMenu(
                label = text(StringKeys.navigationMenu),
                testId = "rail-menu",
                onClick = { openNavigationMenu() },
            )
        },
    ) {}
}

/**
 * The **detail pane** — one [RouteStack] over the detail path's [StackChrome]
 * entries plus the pushed side, if any, showing the primary route (or a
 * placeholder when nothing is selected). Keyed on the primary; the column
 * overlays are drawn after it.
 */
@Composable
private fun DetailColumn(
    views: ShellViews,
    stage: ShellStage,
    chrome: ShellChrome,
) {
    val snapshot = stage.snapshot
    val stack = StackChrome(chrome.of(RouteSlot.DetailPath)).entries(snapshot.detailPath)
    // The pushed side goes last in the stack list; with no pushed side, listOfNotNull adds nothing
    // and the stack holds only the detail path.
    val pushed = stage.pushedSide?.let { chrome.pushed(it) }
    // Keying on the primary drops the stack's remembered state whenever the selection changes,
    // including to or from null, so one route's state never carries over to the next.
    key(snapshot.primary) {
        RouteStack(views, stack + listOfNotNull(pushed)) {
            val primary = snapshot.primary
            if (primary == null) {
                DetailPlaceholder()
            } else {
                // Tells the primary's header whether the menu sits in this
                // section, as decided by the columns.
                CompositionLocalProvider(LocalSectionRoot provides stage.columns.menuInSection) {
                    RouteScreen(views.route(primary), chrome.of(RouteSlot.DetailPrimary))
                }
            }
        }
    }
    // Called outside the key, so the overlays survive a change of primary and, composed after the
    // stack, draw over it.
    views.columnOverlays()
}

/**
 * The docked **side pane** on its one route, with its chrome remembered per
 * side and shell chrome. Keyed on the side's route.
 */
@Composable
private fun DockedSide(
    views: ShellViews,
    side: SideShown,
    chrome: ShellChrome,
) {
    // Rebuilt only when the side or the shell chrome changes, not on every recomposition.
    val screen = remember(side, chrome) { chrome.side(side, true) }
    // A new side route resets the pane's composition state instead of reusing the previous
    // route's.
    key(side.route) { RouteScreen(views.route(side.route), screen) }
}
