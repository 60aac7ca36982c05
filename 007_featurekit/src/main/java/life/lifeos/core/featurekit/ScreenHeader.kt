package life.lifeos.core.featurekit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SectionMenuButton
import life.lifeos.core.designsystem.SectionTitleBar
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetScreenBar
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Close action of a sheet-hosted header; when absent, the screen's navigation action is used. */
val LocalSheetClose: ProvidableCompositionLocal<(() -> Unit)?> = staticCompositionLocalOf { null }

/**
 * The default host has no navigation and a no-op navigate action. Nothing is drawn at the leading
 * edge and there are no panel buttons.
 */
val LocalScreenChrome: ProvidableCompositionLocal<ScreenChrome> =
    compositionLocalOf { ScreenChrome(ScreenNavigation.None, {}) }

/**
 * Defaults to false, so headers use the top bar unless a host marks itself as a section root.
 */
val LocalSectionRoot: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** Navigations that put a back/close affordance at the leading edge. */
private val LEADING_NAVIGATION: Set<ScreenNavigation> = setOf(ScreenNavigation.Back, ScreenNavigation.Close)

/** A feature screen's header. Normally renders a `TopBar` with the host's navigation plus the side-panel
 * buttons. On a section root without a subtitle it renders [SectionRoot] instead. */
@Composable
fun ScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // A subtitle forces the top bar even on a section root. Only subtitle-less root headers take
    // the section title bar.
    if (LocalSectionRoot.current && subtitle == null) {
        SectionRoot(title, modifier, trailing = actions)
    } else {
        ChromeTopBar(ChromeHeading(title, subtitle), modifier, actions)
    }
}

/** A section root's header: a [SectionTitleBar] with a menu button that opens the navigation drawer when
 * one is provided. Outside a section root it falls back to the top bar. While a connection status is
 * present, its text replaces the title and is announced. */
@Composable
fun SectionRoot(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    val connectionKey = connectionStatusKey()
    // The connection status text, when present, replaces the caller's title in both branches
    // below.
    val announcedTitle = connectionKey?.let { text(it) } ?: title
    val announcingModifier = modifier.announcingStatus(connectionKey)
    if (!LocalSectionRoot.current) {
        ChromeTopBar(
            ChromeHeading(announcedTitle, subtitle, connectionKey != null),
            announcingModifier,
            trailing,
        )
        return
    }
    val openDrawer = LocalOpenNavigationDrawer.current
    val menu = openDrawer?.let { drawer ->
        SectionMenuButton(text(StringKeys.navigationMenu), onClick = remember(drawer) { { drawer() } })
    }
    SectionTitleBar(
        title = announcedTitle, menu = menu, modifier = announcingModifier,
        busy = connectionKey != null, subtitle = subtitle, trailing = trailing,
    )
}

@Composable
private fun ChromeTopBar(
    heading: ChromeHeading,
    modifier: Modifier,
    actions: @Composable RowScope.() -> Unit,
) {
    val (title, subtitle, announced) = heading
    val chrome = LocalScreenChrome.current
    val nav = chrome.navigation
    // Inside a sheet (a sheet kind is installed) a back/close header is drawn as a sheet bar; any other
    // header falls through to the top bar.
    if (LocalSheetKind.current != null && nav in LEADING_NAVIGATION) {
        // Only Back gets a back arrow in the sheet head. A Close header shows just the sheet's
        // close button.
        val back = if (nav == ScreenNavigation.Back) chrome.onNavigate else null
        val sheetHead = SheetHead(title = title, subtitle = subtitle, onBack = back)
        // A sheet-provided close wins. Otherwise closing falls back to the host navigation, so a
        // Back header inside a sheet may run the same action for both buttons.
        val onClose = LocalSheetClose.current ?: chrome.onNavigate
        SheetScreenBar(head = sheetHead, close = onClose, modifier = modifier, actions = actions)
        return
    }
    val expanded = chrome.expansion?.expanded ?: false
    val leading: (@Composable () -> Unit)? =
        if (nav !in LEADING_NAVIGATION && !expanded) null else { { ScreenNavigationButton() } }
    TopBar(
        title = title,
        modifier = modifier,
        subtitle = subtitle,
        navigation = leading,
        raised = if (nav == ScreenNavigation.Panel) true else LocalOnSurface.current,
        busy = announced,
        actions = {
            actions(this)
            PanelExpandButton()
            PanelCloseButton()
        },
    )
}

/**
 * Paints the host's leading affordance: back or close, back for an expanded panel, and nothing for
 * [ScreenNavigation.None] or a narrow panel.
 */
@Composable
fun ScreenNavigationButton() {
    val chrome = LocalScreenChrome.current
    when (chrome.navigation) {
        ScreenNavigation.None -> Unit
        ScreenNavigation.Panel ->
            if (chrome.expansion?.expanded == true) {
                IconButton(
                    icon = IconName.ARROW_LEFT,
                    label = text(StringKeys.commonBack),
                    testId = "screen-back",
                    onClick = chrome.onNavigate,
                )
            }
        ScreenNavigation.Back -> IconButton(
            icon = IconName.ARROW_LEFT,
            label = text(StringKeys.commonBack),
            testId = "screen-back",
            onClick = chrome.onNavigate,
        )
        ScreenNavigation.Close -> IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.commonClose),
            testId = "screen-close",
            onClick = chrome.onNavigate,
        )
    }
}

/**
 * The side panel's close button, shown only when the screen is hosted in a panel.
 */
@Composable
fun PanelCloseButton(testId: String? = "side-panel-close") {
    val chrome = LocalScreenChrome.current
    if (chrome.navigation == ScreenNavigation.Panel) {
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.commonClose),
            testId = testId.orEmpty(),
            onClick = chrome.onNavigate,
        )
    }
}

@Composable
fun PanelExpandButton() {
    // Without an expansion state there is no expand or collapse button.
    val expansion = LocalScreenChrome.current.expansion ?: return
    if (expansion.expanded) {
        IconButton(
            icon = IconName.MINIMIZE, label = text(StringKeys.nativePanelCollapse),
            testId = "side-panel-collapse", onClick = expansion.toggle,
        )
    } else {
        IconButton(
            icon = IconName.MAXIMIZE, label = text(StringKeys.nativePanelExpand),
            testId = "side-panel-expand", onClick = expansion.toggle,
        )
    }
}
