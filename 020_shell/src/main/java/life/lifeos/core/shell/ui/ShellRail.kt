package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.RailAccount
import life.lifeos.core.designsystem.RailAddButton
import life.lifeos.core.designsystem.RailGlyph
import life.lifeos.core.designsystem.RailGroup
import life.lifeos.core.designsystem.RailItem
import life.lifeos.core.designsystem.RailItemKind
import life.lifeos.core.designsystem.RailItemState
import life.lifeos.core.designsystem.RailMenu
import life.lifeos.core.designsystem.SourceRail
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalOpenNavigationDrawer
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.drag.LocalChatDrag
import life.lifeos.core.featurekit.drag.chatDropSpot
import life.lifeos.core.featurekit.sources.FolderMenuItems
import life.lifeos.core.featurekit.sources.ShownSource
import life.lifeos.core.featurekit.sources.ShownSources
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceEntries
import life.lifeos.core.featurekit.sources.SourceEntry
import life.lifeos.core.featurekit.sources.SourceLabel
import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.featurekit.sources.addDropSpot
import life.lifeos.core.featurekit.sources.dropSpot
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.strings.StringKeys

private const val MAIL = "mail"

/**
 * The folder rail: a column of the registered chat sources as they are currently shown,
 * with the signed-in user's account seat at the bottom.
 */
@Composable
fun ShellRail(composition: ShellComposition) {
    val services = composition.services
    val contributions = services.contributions
    // Keyed on contributions, so the source list is re-read only when the contributions object
    // itself changes.
    val sources = remember(contributions) { services.contributions.chatSources }
    // The flow is built once per sources list, so recomposition does not resubscribe, and
    // ShownSources.now supplies the first frame before the flow emits.
    val shown by remember(sources) { ShownSources.watch(sources) }
        .collectAsStateWithLifecycle(ShownSources.now(sources))
    val pick by services.sourceSelection.pick.collectAsStateWithLifecycle()
    val state = RailState(shown, pick)
    RailView(
        state = state,
        onSelect = remember(composition) { composition::selectSourceEntry },
        footer = { RailProfile(composition) },
    )
}

/**
 * The rail's chrome: the drawer menu seat when a drawer is available, one group per source
 * entry with its folders, the add-source seat, and [footer] at the bottom.
 */
@Composable
fun RailView(
    state: RailState,
    onSelect: (SourceEntry) -> Unit,
    footer: @Composable ColumnScope.() -> Unit = {},
) {
    val openDrawer = LocalOpenNavigationDrawer.current
    // The tag or source whose folders are unfolded; it follows the picked source whenever the pick changes.
    var expanded by rememberSaveable { mutableStateOf<String?>(state.pick.source) }
    val selected = state.pick.source
    val account = state.pick.account
    // Runs on first composition and whenever the picked source or account changes, so a restored
    // fold is replaced by the current pick and switching account alone unfolds the picked source
    // again.
    LaunchedEffect(selected, account) { expanded = state.pick.source }
    SourceRail(
        header = {
            if (openDrawer != null) {
                RailMenu(
                    label = text(StringKeys.navigationMenu),
                    testId = "rail-menu",
                    onClick = { openDrawer() },
                )
            }
        },
        footer = footer,
    ) {
        for (entry in state.entries) {
            val folders = state.groupOf(entry)
            // A source's folders show only while it is selected and unfolded.
            val open = folders.isNotEmpty() && state.sourceSelected(entry) &&
                (expanded == entry.tag || expanded == entry.source)
            RailGroup(open = open) {
                // The shortcut slot is the entry's position in the source list; an entry not found
                // there gets -1 and so shows no shortcut.
                val slot = RailSlot(state.sources.indexOf(entry), RailItemKind.Environment, state.stateOf(entry))
                SourceEntryItem(entry, state, slot) {
                    // Tapping an unfolded source folds it, otherwise unfolds it.
                    expanded = if (open) null else entry.tag
                    // Re-selecting the picked source keeps its picked folder and account.
                    onSelect(
                        if (folders.isNotEmpty() && state.sourceSelected(entry))
                            entry.copy(folder = state.pick.folder, account = state.pick.account)
                        else entry,
                    )
                }
                if (open) {
                    for (folder in folders) {
                        SourceEntryItem(
                            entry = folder,
                            rail = state,
                            // Folders get no keyboard shortcut.
                            slot = RailSlot(-1, RailItemKind.Folder, folderState(folder, folders, state.pick)),
                            onSelect = onSelect,
                        )
                    }
                }
                // The create-folder seat appears only under an unfolded source whose state offers
                // folder creation.
                if (open) state.createsFolders(entry)?.let { RailCreateFolder(it, entry.account) }
            }
        }
        state.addSource()?.let { RailAddSource(it) }
    }
}

/**
 * The add-a-source seat after the last group, shown when the source offers an add action;
 * it also accepts dropped chats.
 */
@Composable
private fun RailAddSource(source: ShownSource) {
    // With no add label the seat is not drawn at all.
    source.state.add?.let { add ->
        val label = text(add)
        RailAddButton(
            label = label,
            testId = "rail-add",
            onClick = { source.source.add() },
            modifier = Modifier.chatDropSpot("rail-add", source.addDropSpot(label)),
        )
    }
}

/** The create-folder seat under an unfolded source's folders. */
@Composable
private fun RailCreateFolder(source: ShownSource, account: String?) {
    RailItem(
        glyph = RailGlyph.Icon(IconName.PLUS),
        label = text(StringKeys.messengerSourceMenuCreate),
        testId = "rail-create-folder",
        onClick = { source.source.act(SourceAction.CreateFolder, account) },
        kind = RailItemKind.Create,
    )
}

/**
 * One rail seat for a source entry or folder: it is a drop target for dragged chats, shows
 * a keyboard shortcut for its slot, and opens the entry's action menu when it has actions.
 */
@Composable
private fun SourceEntryItem(
    entry: SourceEntry,
    rail: RailState,
    slot: RailSlot,
    onSelect: (SourceEntry) -> Unit,
) {
    val label = when (val it = entry.label) {
        is SourceLabel.Key -> text(it.key)
        is SourceLabel.Named -> it.text
    }
    // Slots 0 to 8 map to Ctrl+1 to Ctrl+9.
    val keys = if (slot.shortcut in 0..8) listOf("Ctrl", "${slot.shortcut + 1}") else emptyList()
    // Keyed on the tag, so an open menu does not carry over when this seat is reused for a
    // different entry.
    var openedBy by remember(entry.tag) { mutableStateOf<MenuOpening?>(null) }
    val hasMenu = entry.actions.isNotEmpty()
    val drag = LocalChatDrag.current
    val offer = entry.dropSpot(rail.shown, label)
    // Only entries with actions get a context-menu anchor; it records how the menu was opened.
    val anchor = if (hasMenu) Modifier.contextMenu { at -> openedBy = at } else Modifier
    Box(modifier = anchor) {
        // A folder seat with no folder is the group's catch-all seat and gets the fixed tag
        // rail-folder-all; every other seat is tagged by its entry tag.
        RailItem(
            glyph = entry.glyph,
            label = label,
            testId = if (slot.kind == RailItemKind.Folder && entry.folder == null) "rail-folder-all"
                else "rail-${entry.tag}",
            onClick = { onSelect(entry) },
            modifier = Modifier.chatDropSpot(entry.tag, offer),
            // A chat dragged over this seat shows it as a drop target.
            state = if (drag?.over == entry.tag) RailItemState.Drop else slot.state,
            badge = entry.badge,
            shortcut = keys,
            onLongClick = if (hasMenu) {{ openedBy = MenuOpening.Touch }} else null,
            kind = slot.kind,
        )
        // Both dismissing the menu and finishing a menu item reset openedBy to null.
        ActionMenu(openedBy, { openedBy = null }, MenuWidth.Wide) {
            FolderMenuItems(entry, rail.shown) { openedBy = null }
        }
    }
}

/** A folder seat is active when the current pick resolves to it within its group. */
private fun folderState(entry: SourceEntry, folders: List<SourceEntry>, pick: SourcePick): RailItemState =
    if (SourceEntries.isActive(entry, pick, folders)) RailItemState.Active else RailItemState.Inactive

/** The signed-in user's avatar at the rail's foot; it opens the profile sheet. */
@Composable
private fun RailProfile(composition: ShellComposition) {
    val phase by composition.lifecycle.phase.collectAsStateWithLifecycle()
    // Nothing is drawn in the footer unless the session is signed in.
    val user = (phase as? SessionPhase.SignedIn)?.user ?: return
    val profile by composition.services.account.profile.collectAsStateWithLifecycle()
    // The session user's name stands in until a profile with a display name is loaded.
    val name = profile?.displayName ?: user.displayName
    // The avatar revision is null while no profile is loaded.
    val content = PersonAvatar.content(user.id, name, profile?.avatarRevision)
    val s = text(StringKeys.navigationAccountProfile, mapOf("name" to name))
    RailAccount(
        avatar = content,
        label = s,
        testId = "rail-account",
        onClick = { composition.navigator.show(ProfileRoute, RoutePresentation.Sheet) },
    )
}
