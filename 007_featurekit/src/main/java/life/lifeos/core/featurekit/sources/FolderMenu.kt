package life.lifeos.core.featurekit.sources

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The folder kebab's entries, drawn with [MenuItem] like every other menu in the
 * app. There is no trigger here: call from inside whatever menu surface already
 * wraps you. Nothing is drawn when the entry's source is not shown.
 */
@Composable
fun ColumnScope.FolderMenuItems(entry: SourceEntry, shown: List<ShownSource>, dismiss: () -> Unit) {
  // Items follow FolderAction's declaration order, not the order of entry.actions, and each action
  // appears at most once.
  val source = shown.firstOrNull { it.id == entry.source }?.source ?: return
  // Without a folder the action goes to the entry's account instead.
  entry.folder.let { folder ->
    FolderAction.entries
      .filter { it in entry.actions }
      .forEach { action ->
        val look = look(action, source)
        MenuItem(
          text =
            MenuItemText(
              title = look.title(),
              destructive = look.destructive,
            ),
          testId = look.tag,
          onClick = {
            dismiss()
            if (folder == null) source.account(action, entry.account) else source.folder(folder, action)
          },
          icon = look.icon,
        )
      }
  }
}

/**
 * The closed set's look — wording, glyph and test key per [FolderAction]. For
 * `Profile` and `Disconnect` the source may supply its own wording.
 */
private fun look(action: FolderAction, source: ChatSource): MenuLook =
  when (action) {
    FolderAction.Edit ->
      MenuLook(
        label = StringKeys.messengerFolderMenuEdit,
        icon = IconName.SETTINGS,
        tag = "folder-menu-edit",
      )
    // The test tag says "delete" although the action is Remove; tests look it up by this tag.
    FolderAction.Remove ->
      MenuLook(
        label = StringKeys.messengerFolderMenuRemove,
        icon = IconName.TRASH,
        tag = "folder-menu-delete",
        destructive = true,
      )
    // The source's own wording wins; the shared key is used only when accountActionLabel returns
    // null.
    FolderAction.Profile ->
      MenuLook(
        label = source.accountActionLabel(FolderAction.Profile) ?: StringKeys.nativeSourcesProfile,
        icon = IconName.PROFILE,
        tag = "source-menu-profile",
      )
    FolderAction.Disconnect ->
      MenuLook(
        label = source.accountActionLabel(FolderAction.Disconnect) ?: StringKeys.nativeSourcesDisconnect,
        icon = IconName.UNLINK,
        tag = "source-menu-disconnect",
        destructive = true,
      )
  }

// --- the source's trailing menu ------------------------------

/**
 * Draw the source kebab's body from data. The caller owns the popup; this only
 * lists, in the order given.
 */
@Composable
fun ColumnScope.SourceMenuItems(items: List<SourceMenuItem>, source: ChatSource, dismiss: () -> Unit) {
  // No sorting or filtering here: duplicates in items are drawn twice.
  items.forEach { item ->
    val look = look(item, source)
    // The menu closes first, then the click goes to the handler matching the item's kind. Folder
    // items pass the folder's id.
    MenuItem(
      text =
        MenuItemText(
          title = look.title(),
          destructive = look.destructive,
        ),
      testId = look.tag,
      onClick = {
        dismiss()
        when (item) {
          is SourceMenuItem.Folder -> source.folder(item.folder.id, item.action)
          is SourceMenuItem.Source -> source.act(item.action, item.account)
          is SourceMenuItem.Account -> source.account(item.action, item.account)
        }
      },
      icon = look.icon,
    )
  }
}

/**
 * A folder's entries carry the folder's name, so the label says which folder a
 * click will edit or remove.
 */
private fun look(item: SourceMenuItem, source: ChatSource): MenuLook =
  when (item) {
    is SourceMenuItem.Folder ->
      when (item.action) {
        // Every action other than Edit gets the remove wording, icon and tag.
        FolderAction.Edit ->
          MenuLook(StringKeys.messengerSourceMenuEdit, IconName.SETTINGS, "source-menu-edit", named = item.folder.label)
        else ->
          MenuLook(StringKeys.messengerSourceMenuRemove, IconName.TRASH, "source-menu-remove", destructive = true, named = item.folder.label)
      }
    is SourceMenuItem.Source ->
      when (item.action) {
        // This `when` has no else branch, so each new SourceAction needs its own look here.
        SourceAction.CreateFolder ->
          MenuLook(StringKeys.messengerSourceMenuCreate, IconName.FOLDER_PLUS, "source-menu-create")
        SourceAction.OrderFolders ->
          MenuLook(StringKeys.nativeMessengerSourceMenuOrder, IconName.GRIP_VERTICAL, "source-menu-order")
        SourceAction.ConnectMailbox ->
          MenuLook(StringKeys.messengerSourceMenuConnectMail, IconName.PLUS, "source-menu-connect-mail")
      }
    // Account entries look the same as the folder menu's account actions.
    is SourceMenuItem.Account -> look(item.action, source)
  }

/**
 * Resolve the entry's label key; a named entry gets its shown name filled in as
 * `title`.
 */
@Composable
private fun MenuLook.title(): String =
  named?.let { text(label, mapOf("title" to it.shown())) } ?: text(label)
