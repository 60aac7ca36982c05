/*
 * Renders the first step of starting a new chat. It shows a filter field bound to `state.filter`,
 * a fixed block of action rows, an optional inline error, and a body chosen by the contacts load
 * state. All input flows back through `NewChatModel` calls (`filter`, `go`, `loadContacts`,
 * `openContact`) or the `joinByLink` callback, and no local state is kept. `ContactList`
 * re-filters the ready contacts with `matches` on every recomposition, and `errorTone` maps the
 * state's offline flag to a status tone.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys

// Contacts picker of the new-chat flow: a filter field, the quick actions
// (find, new group/channel, add contact, join by link) and the contact list.
// Picking a contact opens it through the model.
//
// Sizing is keyed off `LocalSheetKind`: inside a sheet the step wraps its
// content, otherwise it fills the screen and the list takes the remaining
// height.
@Composable
fun ContactsStep(
  state: NewChatState,
  model: NewChatModel,
  avatar: (TelegramContact) -> AvatarContent,
  joinByLink: () -> Unit,
) {
  // A non-null sheet kind means the step sits in a sheet, and `ContactList` repeats the same check
  // for its own sizing.
  val sheet = LocalSheetKind.current != null
  // Content here is drawn on a surface.
  CompositionLocalProvider(LocalOnSurface provides true) {
    // In a sheet the column only fills the width, so its height follows its content instead of
    // stretching to the screen.
    Column(if (sheet) Modifier.fillMaxWidth() else Modifier.fillMaxSize()) {
      // Each keystroke goes to `model.filter`, and the field shows `state.filter`, so the text
      // only changes once the model emits a new state.
      SearchField(
        placeholder = text(StringKeys.telegramListNewChatFilter),
        text = state.filter,
        onTextChange = { model.filter(it) },
        testId = "telegram-new-chat-filter",
        modifier =
          Modifier.padding(
            horizontal = Spacing.step4,
            vertical = Spacing.step2,
          ),
      )

      // Quick actions above the contacts.
      Column(
        Modifier
          .padding(start = Spacing.step4, top = Spacing.step5, end = Spacing.step4)
          .fillMaxWidth()
          .surface(),
      ) {
        ListRow(
          title = text(StringKeys.telegramListNewChatFindTitle),
          onClick = { model.go(NewChatStep.Find) },
          testId = "telegram-new-chat-find",
          sub = text(StringKeys.telegramListNewChatFindSub),
          leading = RowLeading.Icon(IconName.AT),
        )
        ListRow(
          title = text(StringKeys.telegramListNewChatGroup),
          onClick = { model.go(NewChatStep.Group) },
          testId = "telegram-new-chat-group",
          leading = RowLeading.Icon(IconName.USERS),
        )
        ListRow(
          title = text(StringKeys.telegramCreateChannelNewChannel),
          onClick = { model.go(NewChatStep.Channel) },
          testId = "telegram-new-chat-channel",
          leading = RowLeading.Icon(IconName.MEGAPHONE),
        )
        ListRow(
          title = text(StringKeys.telegramListNewChatAddContact),
          onClick = { model.go(NewChatStep.AddContact) },
          testId = "telegram-new-chat-add-contact",
          leading = RowLeading.Icon(IconName.USER_PLUS),
        )
        // Unlike the other rows, this one does not call `model.go`, so the caller decides what
        // joining by link does.
        ListRow(
          title = text(StringKeys.telegramManageJoinByLink),
          onClick = joinByLink,
          testId = "telegram-new-chat-join-link",
          leading = RowLeading.Icon(IconName.LINK),
        )
      }

      // Drawn only when `state.error` is non-null, between the actions and the body, so an error
      // never replaces the contacts area.
      state.error?.let { message ->
        InlineStatus(
          text = message,
          tone = state.errorTone,
          modifier =
            Modifier
              .padding(Spacing.step4)
              .testTag("telegram-new-chat-error"),
        )
      }

      // In full screen, `fill = true` makes the body take all height left in the column. In a
      // sheet, `fill = false` lets it shrink to its content.
      Box(Modifier.weight(1f, fill = !sheet)) {
        when (val book = state.contacts) {
          Contacts.Loading ->
            RowSkeletons(
              label = text(StringKeys.telegramListNewChatSyncing),
              modifier = Modifier.testTag("telegram-new-chat-loading"),
            )
          is Contacts.Failed ->
            if (book.offline) {
              OfflineNotice(
                testId = "telegram-new-chat-offline",
                retry = { model.loadContacts() },
                modifier = Modifier.padding(Spacing.step4),
              )
            } else {
              EmptyState(
                title = book.text,
                testId = "telegram-new-chat-failed",
                icon = IconName.ALERT,
                actionTitle = text(StringKeys.commonRetry),
                onAction = { model.loadContacts() },
                actionIcon = IconName.REFRESH,
              )
            }
          is Contacts.Ready ->
            ContactList(
              book = book,
              filter = state.filter,
              onOpen = { model.openContact(it) },
              avatar = avatar,
            )
        }
      }
    }
  }
}

@Composable
private fun ContactList(
  book: Contacts.Ready,
  filter: String,
  onOpen: (TelegramContact) -> Unit,
  avatar: (TelegramContact) -> AvatarContent,
) {
  // Filtering runs over the whole book on each recomposition and keeps the book's order.
  val shown = book.contacts.filter { matches(it, filter) }
  when {
    // The empty book is checked before the empty match, so an account with no contacts never shows
    // "no match". An unsynced empty book shows the syncing text instead of "no contacts".
    book.contacts.isEmpty() ->
      EmptyState(
        title =
          text(
            if (book.synced) {
              StringKeys.telegramListNewChatNoContacts
            } else {
              StringKeys.telegramListNewChatSyncing
            },
          ),
        testId = "telegram-new-chat-empty",
        icon = IconName.USERS,
      )
    // Reached only when the book has contacts but none pass the filter.
    shown.isEmpty() ->
      EmptyState(
        title = text(StringKeys.telegramListNewChatNoMatch),
        testId = "telegram-new-chat-no-match",
        icon = IconName.SEARCH,
      )
    else -> {
      val sheet = LocalSheetKind.current != null
      LazyColumn(
        Modifier
          .then(
            if (sheet) {
              // Inside a sheet: about five rows plus half a top bar tall.
              Modifier
                .fillMaxWidth()
                .heightIn(max = Metrics.rowMaxHeight * 5 + Metrics.topBarHeight / 2)
            } else {
              Modifier.fillMaxSize()
            },
          ).testTag("telegram-new-chat-contacts"),
      ) {
        // The header uses a constant key so it keeps its slot while the rows below change with the
        // filter.
        item(key = "head", content = contactsStepContactsHeader)
        // Rows are keyed by `peer` so they keep identity as the filter changes. Lazy list keys
        // must be unique, so two contacts with the same peer would fail here.
        itemsIndexed(shown, key = { _, contact -> contact.peer }) { index, contact ->
          Box(
            Modifier.padding(
              horizontal = Spacing.step4,
              vertical = Spacing.step1,
            ),
          ) {
            // The shape is derived from the row's index and the count of shown rows, not of the
            // whole book, so it follows the filtered list.
            SurfaceRow(
              shape =
                Segments.shape(
                  index,
                  shown.size,
                  Metrics.helperCardRadius,
                ),
            ) {
              ListRow(
                title = contact.name,
                onClick = { onOpen(contact) },
                testId = "telegram-contact-${contact.peer}",
                leading = RowLeading.Avatar(avatar(contact)),
              )
            }
          }
        }
      }
    }
  }
}

// The local filter the field is typed against: a case-insensitive
// substring on the display name or the @username.
fun matches(contact: TelegramContact, filter: String): Boolean {
  // For example, a filter of "  Ann " becomes "ann", which matches the name "Joanna" or the
  // username "annb". Kotlin's `lowercase()` is locale-independent.
  val needle = filter.trim().lowercase()
  // A blank or whitespace-only filter matches every contact.
  if (needle.isEmpty()) return true
  // A null username makes the safe call yield null, and `== true` turns that into false, so only
  // the name is checked.
  return contact.name.lowercase().contains(needle) ||
    contact.username?.lowercase()?.contains(needle) == true
}

/**
 * An offline error is shown as a warning; any other error uses the error tone. This is read only
 * when `state.error` is non-null.
 */
val NewChatState.errorTone: InlineStatusTone
  get() = if (errorOffline) InlineStatusTone.Warning else InlineStatusTone.Error
