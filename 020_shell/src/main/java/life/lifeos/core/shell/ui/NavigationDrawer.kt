/*
 * Builds the side navigation drawer: an account header, a weighted list of menu rows, and a footer
 * with sign-out. NavigationDrawer takes the navigator and services from the ShellComposition and
 * passes them down. DrawerEntries lays out Chats, the primary entries and collapsible groups, and
 * MenuEntryRow draws each registered entry with its attention status. Every entry or header
 * selection goes through open, which closes the drawer before showing the route. Sign-out takes
 * two steps: the footer fetches an unsent count, and a non-null count shows SignOutConfirmation,
 * whose confirm closes the drawer and launches signOut.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.NavigationStatus
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.MenuAttentionState
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.clearOfOverlayBar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.account.unsentBeforeSignOut
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.AppNavigator
import life.lifeos.core.shell.navigation.DrawerMenu
import life.lifeos.core.shell.navigation.ShellLayout
import life.lifeos.core.strings.StringKeys

@Composable
fun NavigationDrawer(
    composition: ShellComposition,
    user: AuthUser,
) {
    val navigator = composition.navigator
    val services = composition.services
    val regular = LocalWindowWidthClass.current.isRegular
    // Null means no dialog; any Int, zero included, shows the confirmation carrying that unsent
    // count.
    var confirmingSignOut by remember { mutableStateOf<Int?>(null) }

    // Refresh the account whenever the drawer enters composition.
    val account = services.account
    // Keyed on the account object, so recompositions do not refresh again; only a different
    // services.account instance reruns it.
    LaunchedEffect(account) { services.account.refresh() }

    Column(Modifier.fillMaxHeight().clearOfOverlayBar()) {
        // Settings opens as a sheet on regular-width windows and as a primary route on narrower
        // ones.
        DrawerAccountHeader(
            user = user,
            account = services.account,
            onOpen = { open(navigator, ProfileRoute, RoutePresentation.Primary) },
            onSettings = {
                open(
                    navigator,
                    SettingsRoute,
                    if (regular) RoutePresentation.Sheet else RoutePresentation.Primary,
                )
            },
        )

        // Weight 1f gives the entry list whatever height the header and footer leave.
        DrawerEntries(
            entries = DrawerMenu.visibleEntries(composition.registrar.menu),
            navigator = navigator,
            modifier = Modifier.weight(1f),
        )

        DrawerFooter(
            identity = services.identity,
            // A non-null count opens the confirmation below.
            onSignOut = {
                composition.scopes.main.launch {
                    // The count is only assigned once the suspend call returns; a null result
                    // leaves the dialog closed.
                    confirmingSignOut = services.unsentBeforeSignOut()
                }
            },
        )
    }

    // Confirm clears the state before closing the drawer and launching signOut, so the dialog is
    // gone while signOut still runs; dismiss only clears it.
    confirmingSignOut?.let { unsent ->
        SignOutConfirmation(
            unsent = unsent,
            onDismiss = { confirmingSignOut = null },
            onConfirm = {
                confirmingSignOut = null
                navigator.drawerOpen = false
                composition.scopes.main.launch { services.signOut() }
            },
        )
    }
}

@Composable
private fun DrawerEntries(
    entries: List<MenuEntry>,
    navigator: AppNavigator,
    modifier: Modifier,
) {
    val active = navigator.primaryRoute
    val openedFromToolsBar = navigator.drawer.tools

    // Exactly one settings/tools group owns the vertical space at a time. The
    // current place chooses the group only on a normal open; a bar request always
    // owns it. Selecting a row closes the drawer. Selecting another group header
    // replaces this container instead of accreting as page content.
    var openGroup by remember {
        // Remember has no keys, so the starting group is picked once per composition and later
        // route changes do not move it.
        mutableStateOf<MenuGroup?>(
            if (openedFromToolsBar) MenuGroup.Tools else DrawerMenu.currentGroup(active, entries),
        )
    }
    // Forces Tools if the bar request arrives while the drawer stays composed; a change back to
    // false leaves the open group alone.
    LaunchedEffect(openedFromToolsBar) {
        if (openedFromToolsBar) openGroup = MenuGroup.Tools
    }

    DrawerList(modifier) {
        // Chats does not go through open: it closes the drawer and calls backToRoot, so no
        // presentation is chosen.
        DrawerRow(
            DrawerItem(
                icon = IconName.MESSAGES_SQUARE,
                title = text(StringKeys.navigationChats),
                selected = DrawerMenu.chatsSelected(active, entries),
                testId = "drawer-chats",
            ),
            onClick = {
                navigator.drawerOpen = false
                navigator.backToRoot()
            },
        )

        // Main menu: every primary surface is a sibling of Chats, so adding
        // one is adding one registered entry and nothing here needs to grow.
        DrawerMenu.primaryEntries(entries).forEach { entry ->
            MenuEntryRow(entry, navigator)
        }

        // Toggling keeps at most one group open: tapping the open header sets null, and tapping
        // another replaces it, e.g. with Tools open, tapping Settings makes Settings the only open
        // group.
        DrawerMenu.groups(entries).forEach { (group, groupEntries) ->
            val title = text(groupTitle(group))
            val expanded = openGroup == group
            // The test tag is built from the group's lowercased name.
            DrawerGroupHeader(
                title = title,
                expanded = expanded,
                tag = "drawer-group-${group.name.lowercase()}",
                onToggle = { openGroup = if (openGroup == group) null else group },
            )
            if (openGroup == group) {
                DrawerGroup {
                    groupEntries.forEach { entry -> MenuEntryRow(entry, navigator) }
                }
            }
        }
    }
}

@Composable
private fun MenuEntryRow(entry: MenuEntry, navigator: AppNavigator) {
    val route = entry.route
    val regular = LocalWindowWidthClass.current.isRegular
    // The provider is refreshed while its entry is on screen.
    val attention = entry.metadata.attention
    // Keyed on the provider instance; entries without a provider skip the refresh.
    LaunchedEffect(attention) { attention?.refresh() }
    // Null when there is no provider, which leaves the status with no count and no failure.
    val state = attention?.state?.collectAsStateWithLifecycle()?.value

    // Ready supplies the count and Failed a localized message; any other state leaves both null,
    // e.g. Ready with count 3 gives attentionCount 3 and no failure.
    val status =
        NavigationStatus(
            beta = entry.metadata.beta,
            attentionCount = (state as? MenuAttentionState.Ready)?.count,
            failure =
                (state as? MenuAttentionState.Failed)?.error?.let { error ->
                    LocalLocalizer.current.message(error)
                },
        )

    // An entry without a route is never selected and its click does nothing.
    DrawerRow(
        DrawerItem(
            icon = entry.icon,
            title = text(entry.titleKey),
            selected = route != null && navigator.primaryRoute == route,
            testId = "drawer-${entry.id}",
            soon = entry.soon,
            status = status,
        ),
        onClick =
            {
                if (route != null) {
                    // ShellLayout.opening picks the presentation from the entry and the window
                    // width class.
                    open(navigator, route, ShellLayout.opening(entry, regular))
                }
            },
    )
}

/**
 * Any group other than Tools gets the settings title.
 */
private fun groupTitle(group: MenuGroup) =
    if (group == MenuGroup.Tools) StringKeys.navigationGroupTools else StringKeys.navigationGroupSettings

/**
 * Every drawer selection is the same motion: leave the drawer first, then
 * bring the surface forward. One place carries that order so the rows cannot
 * disagree about it.
 */
private fun open(navigator: AppNavigator, route: Route, presentation: RoutePresentation) {
    navigator.drawerOpen = false
    navigator.show(route, presentation)
}
