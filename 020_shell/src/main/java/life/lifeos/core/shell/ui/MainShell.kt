package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.designsystem.SidePanel
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.BottomOverlayInset
import life.lifeos.core.featurekit.ChatListSearchRequests
import life.lifeos.core.featurekit.LocalBottomOverlayInset
import life.lifeos.core.featurekit.LocalChatListSearch
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.LocalTalkToAgent
import life.lifeos.core.featurekit.NavigationDrawerAction
import life.lifeos.core.featurekit.TalkToAgent
import life.lifeos.core.featurekit.device.shortcutKeys
import life.lifeos.core.featurekit.glasses.GlassesAccess
import life.lifeos.core.featurekit.glasses.LocalGlasses
import life.lifeos.core.featurekit.voicemode.LocalVoiceMiniInList
import life.lifeos.core.navigation.NavigationSnapshot
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.ShellChrome
import life.lifeos.core.shell.navigation.ShellColumn
import life.lifeos.core.shell.navigation.ShellColumns
import life.lifeos.core.shell.navigation.ShellLayout
import life.lifeos.core.shell.navigation.ShellModals
import life.lifeos.core.shell.navigation.ShellStage
import life.lifeos.core.shell.navigation.SideOwner
import life.lifeos.core.shell.navigation.SideShown
import life.lifeos.core.strings.StringKeys

/** The grace window during which a just-vacated route keeps its screen models. */
private const val ROUTE_MODELS_RELEASE_DELAY_MS = 800L

/**
 * The signed-in shell: binds [ShellLayout]'s layout decisions to the navigator
 * and composes the columns, the navigation drawer, the feature overlays and the
 * presented layers.
 */
@Composable
fun MainShell(composition: ShellComposition, user: AuthUser) {
    val navigator = composition.navigator
    val presenter = composition.services.artifacts.services.presenter

    val snapshot = navigator.snapshot
    val viewing by presenter.viewing.collectAsStateWithLifecycle()
    val presence by composition.services.callPresence.collectAsStateWithLifecycle()
    /** Bottom-bar height ledger shared with the screens below. */
    val bottomInset = remember { BottomOverlayInset() }
    // Remembered so the same ShellChrome, and with it its sideExpansion, survives recomposition.
    // It is rebuilt only when the navigator or presenter instance changes.
    val chrome = remember(navigator, presenter) {
        ShellChrome(navigator::back, navigator::dismissPresented, presenter::closeViewer)
    }

    // Opens the navigation drawer.
    val openDrawer = remember(navigator) { NavigationDrawerAction { navigator.drawerOpen = true } }
    val screenModels = composition.services.screenModels
    // The routes reachable right now: the snapshot's routes plus the open
    // viewer's. Screen models outside them are released after a short delay.
    val liveRoutes = remember(snapshot, viewing) {
        ShellLayout.liveRoutes(
            snapshot,
            viewing?.run { ShellLayout.viewerRoute(this) },
        )
    }
    // Keyed on liveRoutes, so each change cancels the pending wait and restarts it. Models are
    // pruned only once the live routes have held still for the full 800 ms, and rapid navigation
    // keeps postponing the release.
    LaunchedEffect(liveRoutes) {
        delay(ROUTE_MODELS_RELEASE_DELAY_MS)
        screenModels.retain(liveRoutes)
    }
    /** Pairs the list search bar with the device Find shortcut. */
    val chatSearch = remember { ChatListSearchRequests() }
    // Each degrades on its own: no voice mode → no talk action; no glasses
    // link → no glasses access.
    val talk = remember(composition) {
        composition.services.voiceMode?.let { center ->
            TalkToAgent(composition.services.features.features, center.state, composition.talk::start)
        }
    }
    val glasses = remember(composition) {
        composition.services.glasses?.let { GlassesAccess(it, composition.services.glassesMirror) }
    }
    CompositionLocalProvider(
        LocalOpenNavigationDrawer provides openDrawer,
        LocalBottomOverlayInset provides bottomInset,
        LocalChatListSearch provides chatSearch,
        LocalTalkToAgent provides talk,
        LocalGlasses provides glasses,
    ) {
        // The shortcut modifiers read railKeys.active through lambdas at key-event time, so they
        // see the value set by the SideEffect below without the modifier chain being rebuilt.
        val railKeys = remember { RailKeysGate() }
        // Rail and chat shortcuts, both gated on the same rail-keys switch.
        val keys = Modifier
            .railShortcuts(composition) { railKeys.active }
            .chatShortcuts(shortcutKeys, { railKeys.active }) { composition.performChatShortcut(it, chatSearch) }

        // The key modifiers sit on the outermost box, so shortcuts are handled regardless of which
        // column or overlay is shown.
        BoxWithConstraints(Modifier.fillMaxSize().then(keys)) {
            val menu = composition.registrar.menu
            val side = shownSide(snapshot, viewing, chrome)
            // Depends on maxWidth, so the column split is recomputed whenever the available width
            // changes, for example on rotation or window resize.
            val columns = ShellColumns.of(maxWidth, ShellLayout.section(snapshot, menu), ShellLayout.sidePanel(side))
            val stage = ShellStage(columns, snapshot, side, ShellLayout.sectionRoot(snapshot, menu))

            CallColumnFollower(composition, columns)

            // The side covers the section whenever the Side column isn't laid out.
            SideEffect { navigator.sideCovers = !columns.shows(ShellColumn.Side) }

            // Rail shortcuts follow the layout and the open modals (drawer, viewer).
            SideEffect {
                // Written from a SideEffect so the gate changes only after a composition is
                // applied, never for a layout that was composed but discarded.
                railKeys.active = ShellLayout.railShortcutsActive(snapshot, columns, ShellModals(navigator.drawerOpen, viewing != null))
            }

            SidePanel(
                navigator.drawerOpen,
                { navigator.drawerOpen = false },
                text(StringKeys.commonClose),
                { NavigationDrawer(composition, user) },
                // A call covering the content hides it from accessibility.
                if (ShellLayout.callCoversContent(presence, columns)) {
                    // clearAndSetSemantics with an empty block drops the semantics of the whole
                    // content subtree, not just this node.
                    Modifier.clearAndSetSemantics {}
                } else {
                    Modifier
                },
            ) {
                CompositionLocalProvider(LocalShellMenuOpen provides navigator.drawerOpen) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        ShellBody(composition, chrome, stage)
                    }
                }
            }

            // Feature overlays, keyed by position and owner.
            CompositionLocalProvider(LocalVoiceMiniInList provides stage.listHostsVoiceMini(navigator.drawerOpen)) {
                composition.registrar.overlays.forEachIndexed { index, overlay ->
                    key(index, overlay.owner) {
                        OverlaySlot(overlay)
                    }
                }
            }

            UpdateOfferSlot(
                composition.services.upgrade,
                composition.platform.upgrade,
                composition.services.logger,
            )

            // Composed after the side panel and overlays, so within this box the sheet draws above
            // them.
            SheetLayer(composition.views, navigator::dismissPresented, snapshot.sheet, chrome)
            ShareChooser(composition)
        }
    }
}

/**
 * Lets the side expansion follow the snapshot's side on every composition and
 * returns the side panel to show, if any.
 */
@Composable
fun shownSide(
    snapshot: NavigationSnapshot,
    viewing: ArtifactViewing?,
    chrome: ShellChrome,
): SideShown? {
    // follow runs only after this composition is applied. The side returned below is therefore
    // computed from the expansion as it stood before this snapshot's side was followed.
    SideEffect { chrome.sideExpansion.follow(snapshot.side) }
    return ShellLayout.side(snapshot, viewing, chrome.sideExpansion)
}

/**
 * The stage with its back handling: during a source pick back returns to
 * LifeOS, otherwise it goes back through the navigator.
 */
@Composable
private fun ShellBody(
    composition: ShellComposition,
    chrome: ShellChrome,
    stage: ShellStage,
) {
    val navigator = composition.navigator
    val presenter = composition.services.artifacts.services.presenter
    val sources = composition.services.sourceSelection
    val pick by sources.pick.collectAsStateWithLifecycle()

    val snapshot = stage.snapshot
    // Computed during composition, so the onBack lambda below acts on the value from the latest
    // composition.
    val toLifeos = ShellLayout.returnsToLifeos(snapshot, stage.columns, pick)
    ShellBackScope(
        enabled = toLifeos || ShellLayout.consumesBack(snapshot, stage.columns),
        onBack = {
            if (toLifeos) sources.returnToLifeos() else navigator.back()
        },
    ) {
        ShellColumnsView(composition.views, stage, chrome)
        FullScreenLayer(composition.views, snapshot.fullScreen, chrome)

        // A viewer shown in the Side column closes on back.
        ViewerBackHandler(
            enabled = stage.side?.owner == SideOwner.Viewer,
            close = presenter::closeViewer,
        )
    }
}
