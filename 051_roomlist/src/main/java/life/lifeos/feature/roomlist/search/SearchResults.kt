/*
 * Adds the search results to a lazy list in three sections in a fixed order: contacts, rooms, then
 * messages. Each section has a title item, one item per hit and a trailing status. The view
 * supplies the hits, while the host's model supplies the search state and the click actions.
 */
package life.lifeos.feature.roomlist.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.openDirect
import life.lifeos.feature.roomlist.showMessage

/** The scrollable result list for a search query. */
internal fun LazyListScope.searchResults(
    view: SearchView,
    host: RegisterHost,
) {
    val model = host.model
    val search = model.search

    item(key = "search-contacts-title") { SearchContactsTitle() }
    // Keys start with the section name, so a contact and a room that share an id stay distinct in
    // the list.
    items(view.contacts.items, key = { "search-contact-${it.id}" }) { hit ->
        val onClick =
            remember(host, model, hit) {
                {
                    host.scope.launch { model.openDirect(hit.id) }
                    // Makes the lambda return Unit rather than the Job from launch, so it fits an
                    // () -> Unit click handler.
                    Unit
                }
            }
        // Contact hits are disabled while a room is being created.
        ContactHit(contact = hit, enabled = !view.creating, onClick = onClick)
    }
    contactsStatus(view.contacts, search.contacts)
    // The error row appears only when creationError is non-null, between the contact status and
    // the rooms title.
    view.creationError?.let { error ->
        item(key = "search-creation-error") {
            StatusRow {
                InlineStatus(
                    text = LocalLocalizer.current.message(error),
                    tone = InlineStatusTone.Error,
                )
            }
        }
    }

    item(key = "search-rooms-title") { SearchRoomsTitle() }
    items(view.rooms.items, key = { "search-room-${it.id}" }) { hit ->
        RoomHit(info = hit, host = host)
    }
    searchPageStatus(
        view.rooms,
        search.rooms,
        FeedSection(
            name = "rooms",
            label = StringKeys.searchRoomsLabel,
        ),
    )

    item(key = "search-messages-title") { SearchMessagesTitle() }
    items(view.messages.items, key = { "search-message-${it.message.id}" }) { hit ->
        val term = view.term
        // Remembered per model and hit, so recomposing with the same hit reuses the same click
        // lambda.
        val onClick = remember(model, hit) { { model.showMessage(hit.message.id, hit.room.id) } }
        MessageHit(hit = hit, term = term, onOpen = onClick)
    }
    // Only the messages section passes counted = true.
    searchPageStatus(
        view.messages,
        search.messages,
        FeedSection(
            name = "messages",
            label = StringKeys.searchMessagesLabel,
            counted = true,
        ),
    )
}
