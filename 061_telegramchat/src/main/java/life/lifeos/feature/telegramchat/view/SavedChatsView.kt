/*
 * Composables for the Saved section of a Telegram chat: a switch between the Messages and Chats
 * views, the Chats body and the bar for an opened source. Each one reads its state from
 * model.saved through flows collected with the lifecycle, and sends taps back to the same saved
 * object. The Chats body shows either the list of sources or, once a source is opened, that
 * source's history. A shared look gives the chat's own peer the "My notes" title and the Saved
 * avatar.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ForwardOrigins
import life.lifeos.feature.telegramchat.logic.OriginTarget
import life.lifeos.feature.telegramchat.model.SavedMode
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/**
 * Переключатель вида Избранного: «Сообщения» или «Чаты».
 *
 * @param mode — выбранный вид.
 * @param onSelect — выбор вида.
 */
@Composable
internal fun SavedModeSwitch(mode: SavedMode, onSelect: (SavedMode) -> Unit) {
  // Read once here so the semantics block below uses a plain string rather than calling the
  // composable text lookup.
  val groupName = text(StringKeys.telegramSavedView)
  val items =
      listOf(
          TabItem(SavedMode.Messages, text(StringKeys.telegramSavedViewMessages), "messages"),
          TabItem(SavedMode.Chats, text(StringKeys.telegramSavedViewChats), "chats"),
      )
  // The same tag string names the control and the modifier's test tag.
  SegmentedControl(
      items,
      mode,
      onSelect,
      "telegram-saved-mode",
      Modifier.fillMaxWidth()
          .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
          .semantics { contentDescription = groupName }
          .testTag("telegram-saved-mode"),
  )
}

/**
 * Тело Избранного в режиме «Чаты»: список источников либо открытая история выбранного источника.
 */
@Composable
internal fun SavedChatsBody(model: TelegramChatModel) {
  val saved = model.saved
  val opened by saved.opened.collectAsStateWithLifecycle()
  val look = rememberSourceLook(model)
  // A delegated property cannot be smart-cast, so this local copy lets the null check below narrow
  // history to non-null.
  val history = opened
  if (history == null) {
    val sources by saved.sources.state.collectAsStateWithLifecycle()
    // Keyed on saved, so the bound callbacks are rebuilt only when the saved object itself
    // changes.
    val taps = remember(saved) { SourcesTaps(saved::open, saved::reloadSources, saved::moreSources) }
    SavedSourcesView(sources, look, taps)
    // Returning early keeps the history branch, with its own flow collection, out of composition
    // while no source is open.
    return
  }

  val state by history.state.collectAsStateWithLifecycle()
  val original = rememberSavedOriginal(model)
  // Keyed on model and history, so opening a different source gives callbacks bound to that
  // history's loadOlder and retry.
  val taps =
      remember(model, history) {
        HistoryTaps(
            { target ->
                saved.show(SavedMode.Messages)
                // The view is switched to Messages first, so the target opens where the messages
                // are shown.
                model.context.open(target)
            },
            original,
            history::loadOlder,
            history::retry,
        )
      }
  SavedHistoryView(state, look.title(history.source), taps)
}

/**
 * Плашка открытой истории источника с возвратом к списку источников.
 */
@Composable
internal fun SavedOpenedBar(model: TelegramChatModel) {
  val opened by model.saved.opened.collectAsStateWithLifecycle()
  // Nothing is drawn while no source history is open.
  val history = opened ?: return
  val look = rememberSourceLook(model)
  SavedHistoryBar(
      look.title(history.source),
      look.avatar(history.source),
      { model.saved.back() },
  )
}

/**
 * Как показывать источник: свой собственный — как «Мои заметки» с аватаром Избранного, прочие — по
 * названию и фото диалога.
 */
@Composable
private fun rememberSourceLook(model: TelegramChatModel): SourceLook {
  val localizer = LocalLocalizer.current
  // The localizer is a key, so the "My notes" title follows a change of language.
  return remember(model, localizer) {
    // A source counts as the chat's own when its dialog's savedPeer equals model.peer.key; every
    // other source uses the dialog's title and photo.
    SourceLook(
        title = { source ->
          if (source.dialog.savedPeer == model.peer.key) localizer.text(StringKeys.telegramSavedMyNotes)
          else source.dialog.title
        },
        avatar = { source ->
          if (source.dialog.savedPeer == model.peer.key) AvatarContent.Saved
          else model.account.avatarOf(source.dialog.photo, source.dialog.title, source.dialog.savedPeer)
        },
    )
  }
}

/**
 * Открытие оригинала пересланного сообщения. Если оригинал находится в этом же чате, сначала
 * переключаемся на вид «Сообщения».
 */
@Composable
private fun rememberSavedOriginal(model: TelegramChatModel): (TelegramForwardOriginOrigin) -> Unit {
  val baseline = rememberOpenOrigin(model)
  // Only a target resolved as Here, meaning this same chat, switches the view to Messages. The
  // base opener runs for every origin.
  return remember(model, baseline) {
    { origin ->
      if (ForwardOrigins.target(origin, model.peer, model.accountId) is OriginTarget.Here) {
        model.saved.show(SavedMode.Messages)
      }
      baseline(origin)
    }
  }
}
