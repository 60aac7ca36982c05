/*
 * Compose rows for contact lists. ContactBookRow shows a saved contact inside a swipe container
 * whose destructive action removes it, with a pressable body that opens it and a write action.
 * FoundPersonRow shows a search result with an add action. Both hand user intents to
 * ContactRowActions callbacks and render through ContactRow, taking captions from handleCaption.
 */
package life.lifeos.feature.contacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.designsystem.ContactRow
import life.lifeos.core.designsystem.ContactRowAction
import life.lifeos.core.designsystem.ContactRowContent
import life.lifeos.core.designsystem.ContactRowEnd
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.RowIconAction
import life.lifeos.core.designsystem.SwipeAction
import life.lifeos.core.designsystem.SwipeActions
import life.lifeos.core.designsystem.cardRowGround
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.strings.StringKeys

/** Книжная карточка контакта — [ContactRow]; удаление жестом. */
@Composable
fun ContactBookRow(contact: ContactSummary, status: ContactRowStatus, actions: ContactRowActions) {
  val name = ContactIndex.name(contact)
  SwipeActions(
    SwipeAction(
      title = text(StringKeys.messengerContactsCardRemove),
      icon = IconName.TRASH,
      testId = "contact-card-remove",
      perform = { actions.remove(contact) },
      destructive = true
    ),
    ground = cardRowGround
  ) {
    // While status.busy is true, the row cannot be opened and the write action is hidden;
    // swipe-to-remove stays available.
    PressableRow(onClick = { actions.open(contact.id) }, testId = "contact-open", enabled = !status.busy) {
      val write = RowIconAction(
        icon = IconName.BUBBLE_ROUND,
        label = text(StringKeys.messengerContactsCardTalk),
        testId = "contact-write"
      ) { actions.talk(contact.id) }
      ContactRow(
        content = ContactRowContent(
          avatar = contact.avatarContent,
          name = name,
          nick = contactCaption(contact),
          online = status.online
        ),
        modifier = Modifier.testTag("contact-row"),
        end = ContactRowEnd(write = write.takeIf { !status.busy })
      )
    }
  }
}

/** Человек, найденный по @логину, — строка с действием «Добавить». */
@Composable
fun FoundPersonRow(person: PersonSummary, pendingId: String?, actions: ContactRowActions) {
  // pendingId marks a save in progress. If pendingId is "p1", the row for "p1" shows busy, and
  // every add button is disabled until it returns to null.
  val add = ContactRowAction(
    title = text(StringKeys.messengerContactsAddSave),
    testId = "contact-found-save",
    busy = pendingId == person.id,
    enabled = pendingId == null
  ) { actions.save(person) }
  ContactRow(
    content = ContactRowContent(person.avatarContent, person.displayName, handleCaption(person.handle)),
    modifier = Modifier.testTag("contact-found-row"),
    end = ContactRowEnd(action = add)
  )
}

@Composable
fun handleCaption(handle: String?): String = handle?.let { "@$it" }
  ?: text(StringKeys.messengerPersonLifeosUser)

/**
 * When ContactIndex.name differs from displayName, the caption shows displayName so that name
 * stays visible. Otherwise the caption falls back to the handle, so the same name is never shown
 * twice.
 */
@Composable
private fun contactCaption(contact: ContactSummary): String = if (ContactIndex.name(contact) != contact.displayName)
  contact.displayName
else
  handleCaption(contact.handle)
