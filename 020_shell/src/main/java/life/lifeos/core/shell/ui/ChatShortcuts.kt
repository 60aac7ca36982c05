package life.lifeos.core.shell.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent

import life.lifeos.core.featurekit.ChatListSearchRequests
import life.lifeos.core.featurekit.device.ShortcutKeys
import life.lifeos.core.navigation.NewChatRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.shell.ShellComposition

/**
 * Desktop hotkeys for the chats list.
 */
internal fun Modifier.chatShortcuts(
    keys: ShortcutKeys,
    active: () -> Boolean,
    perform: (ChatShortcut) -> Boolean,
): Modifier =
    onPreviewKeyEvent { event ->
        // Gate before the gesture is even looked up.
        active() && ChatShortcut.of(event, keys)?.let(perform) == true
    }

/**
 * Performs [shortcut] and says whether the gesture was taken, so the caller can
 * tell "consumed" from "left alone" without re-deriving either.
 *
 * Only acts while the picked source is `lifeos`.
 */
internal fun ShellComposition.performChatShortcut(
    shortcut: ChatShortcut,
    search: ChatListSearchRequests,
): Boolean {
    // False leaves the preview event unconsumed, so it still reaches the focused child as plain
    // typing.
    if (services.sourceSelection.pick.value.source != "lifeos") return false
    when (shortcut) {
        ChatShortcut.NewChat -> navigator.show(NewChatRoute, RoutePresentation.Sheet)
        ChatShortcut.SearchChats -> search.request()
    }
    // True consumes it in the preview pass, before a focused text field can insert the N or F.
    return true
}
