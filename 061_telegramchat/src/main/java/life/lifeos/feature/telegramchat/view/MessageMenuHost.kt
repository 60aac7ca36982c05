/*
 * Connects a Telegram chat model to its Compose menus. Message-menu and media actions become calls
 * on the model's composer, pins, saving, commands and search, or open navigator routes and file
 * exports through the presenter. Both command builders are remembered, keyed on the model and
 * every value their handlers capture, so a handler is rebuilt only when one of those changes.
 * SaveNotes and DeleteConfirmation collect model flows in a lifecycle-aware way. The first turns
 * each save note into a toast and then dismisses it; the second renders a dialog only while a
 * delete request is pending.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.saveFile
import life.lifeos.core.artifacts.saveFileToGallery
import life.lifeos.core.artifacts.shareFile
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramForwardRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.MediaAction
import life.lifeos.feature.telegramchat.logic.MessageAction
import life.lifeos.feature.telegramchat.logic.MessagePlace
import life.lifeos.feature.telegramchat.media.FileDownloads
import life.lifeos.feature.telegramchat.media.MediaCommands
import life.lifeos.feature.telegramchat.media.MediaFiles
import life.lifeos.feature.telegramchat.model.ChatImports
import life.lifeos.feature.telegramchat.model.SavedMode
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/** The message menu: reactions, selection and per-message actions. */
@Composable
internal fun rememberMessageMenu(
    model: TelegramChatModel,
    place: MessagePlace,
): MessageMenu {
    val services = LocalAppServices.current
    val copy = rememberClipboardCopy()
    val copied = text(StringKeys.telegramChatMenuCopied)
    // Regular-width windows open routes as a sheet and narrower ones push them. The media builder
    // applies the same rule.
    val presentation = if (LocalWindowWidthClass.current.isRegular) RoutePresentation.Sheet else RoutePresentation.Push
    // The copy function, the localized toast text and the presentation are keys because the
    // handler captures them. Leaving them out would keep stale values after a locale or
    // width-class change.
    return remember(model, place, copy, copied, presentation) {
        // ChatImports is created inside remember, so it is rebuilt with the handler and always
        // bound to the current peer and account.
        val imports = ChatImports(model.peer.key, model.accountId, services)
        MessageMenu(
            place = place,
            react = model.commands::react,
            selection = model.selection,
        ) { action, item ->
            val message = item.message
            when (action) {
                MessageAction.Reply -> model.composer.reply(message)
                MessageAction.Edit -> model.composer.edit(message)
                MessageAction.Pin, MessageAction.Unpin -> model.pins.toggle(message)
                MessageAction.Copy -> {
                    copy(message.text)
                    services.toasts.show(copied)
                }
                // The navigator is nullable, and when it is absent Forward does nothing. A message
                // from migrated history forwards from its migratedFrom peer instead of the current
                // chat.
                MessageAction.Forward -> services.navigator?.open(
                    TelegramForwardRoute(
                        peer = message.migratedFrom ?: model.peer.key,
                        messageIds = listOf(message.id),
                        accountId = model.accountId,
                    ),
                    presentation,
                )
                // ToLifeos, AskAgent and Save act on the item's id list. Reply through Forward act
                // only on the single message.
                MessageAction.ToLifeos -> imports.forward(item.ids, presentation)
                MessageAction.AskAgent -> imports.ask(item.ids)
                MessageAction.Save -> model.saving.save(item.ids)
                // Passes whether this place is a saved one, so the delete request records that
                // context.
                MessageAction.Delete -> model.commands.askDelete(message, saved = place.saved)
            }
        }
    }
}

/** The media surface's forward, import, save and file commands. */
@Composable
internal fun rememberMediaCommands(
    model: TelegramChatModel,
    downloads: FileDownloads,
    saved: Boolean,
): MediaCommands {
    val services = LocalAppServices.current
    val presenter = services.artifacts.services.presenter
    val presentation = if (LocalWindowWidthClass.current.isRegular) RoutePresentation.Sheet else RoutePresentation.Push
    // This is read outside remember so the server feature flag stays observed. Because it is also
    // a key, a change rebuilds MediaCommands with the new imports value.
    val importsOffered = rememberImportsOffered()
    return remember(model, downloads, saved, presentation, importsOffered) {
        val imports = ChatImports(model.peer.key, model.accountId, services)
        MediaCommands(
            saved = saved,
            chat = { action, id ->
                when (action) {
                    MediaAction.Forward -> services.navigator?.open(
                        TelegramForwardRoute(peerOfMessage(model, id), listOf(id), model.accountId),
                        presentation,
                    )
                    MediaAction.ToLifeos -> imports.forward(listOf(id), presentation)
                    MediaAction.AskAgent -> imports.ask(listOf(id))
                    MediaAction.Save -> model.saving.save(listOf(id))
                    else -> reveal(model, id)
                }
            },
            files = MediaFiles(
                canShare = presenter.canShare,
                hasGallery = presenter.hasGallery,
                fetch = downloads::file,
                export = { action, file ->
                    when (action) {
                        MediaAction.Share -> presenter.shareFile(file)
                        MediaAction.Gallery -> presenter.saveFileToGallery(file)
                        else -> presenter.saveFile(file)
                    }
                },
            ),
            imports = importsOffered,
        )
    }
}

/** Whether the server offers Telegram imports, observed live. */
@Composable
internal fun rememberImportsOffered(): Boolean {
    val features by LocalAppServices.current.features.features.collectAsStateWithLifecycle()
    return features.contains(ServerFeature.TelegramImports)
}

/** Which chat a message lives in, following migrated history. */
private fun peerOfMessage(
    model: TelegramChatModel,
    id: Long,
): String {
    // Reads the feed's current value once, at click time, without subscribing to it.
    val state = model.feed.state.value
    return when {
        // An id found in the live messages resolves to the current peer. An id found only in
        // migrated messages resolves to that message's migratedFrom peer. An id found in neither
        // list, or a migratedFrom of null, also resolves to the current peer.
        state.messages.any { it.id == id } -> model.peer.key
        else -> state.migrated.firstOrNull { it.id == id }?.migratedFrom ?: model.peer.key
    }
}

/** Closes search and opens the message in context within the messages view. */
private fun reveal(
    model: TelegramChatModel,
    id: Long,
) {
    // Search is closed and the saved view is switched to Messages before the context opens, so the
    // message appears in the messages view.
    model.search.close()
    model.saved.show(SavedMode.Messages)
    model.context.open(id)
}

/** Shows the toast for the last save note, then dismisses it. */
@Composable
internal fun SaveNotes(model: TelegramChatModel) {
    val note by model.saving.note.collectAsStateWithLifecycle()
    val toasts = LocalAppServices.current.toasts
    LaunchedEffect(note) {
        // A null note shows nothing. Keying the effect on the note reruns it for each new note.
        val shown = note ?: return@LaunchedEffect
        toasts.show(shown.text, ToastCenter.Kind.outcome(shown.isError))
        model.saving.dismiss()
    }
}

/** The delete confirmation for the pending request, titled with the chat. */
@Composable
internal fun DeleteConfirmation(
    model: TelegramChatModel,
    dialog: TelegramDialog?,
) {
    val request by model.commands.deleting.collectAsStateWithLifecycle()
    // With no pending request the composable emits no UI.
    val asked = request ?: return
    // Without a dialog the title is empty, and the kind below falls back to User.
    val title = dialog?.let { LocalLocalizer.current.dialogTitle(it) }.orEmpty()
    val kind = dialog?.kind ?: TelegramPeerKind.User
    DeleteDialogView(
        request = asked,
        chat = DeleteTarget(title, kind),
        commands = DeleteCommands(
            confirm = model.commands::confirmDelete,
            cancel = model.commands::cancelDelete,
            everyone = model.commands::deleteForEveryone,
        ),
    )
}
