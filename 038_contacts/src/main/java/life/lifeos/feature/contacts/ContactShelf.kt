/*
 * Immutable state for the contacts list: saved contacts, an optional search page and suggested
 * people. Each method returns an altered copy. replaceSaved, replaceSuggested and keep all drop
 * suggested people whose id matches a saved contact, so arriving suggestions cannot re-add someone
 * already saved.
 */
package life.lifeos.feature.contacts

import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary

data class ContactShelf(
    val saved: List<ContactSummary> = emptyList(),
    val found: ContactSearchPage? = null,
    val suggested: List<PersonSummary> = emptyList(),
) {
    fun replaceSaved(contacts: List<ContactSummary>): ContactShelf {
        val saved = contacts
        val suggested = suggested.filter { person -> saved.none { it.id == person.id } }
        return copy(saved = saved, suggested = suggested)
    }

    fun replaceFound(page: ContactSearchPage?): ContactShelf {
        val found = page
        return copy(found = found)
    }

    fun replaceSuggested(people: List<PersonSummary>): ContactShelf {
        // Duplicates by id keep their first occurrence.
        val shown = people.distinctBy { it.id }
        return copy(suggested = shown.filter { person -> saved.none { it.id == person.id } })
    }

    fun keep(contact: ContactSummary): ContactShelf {
        // Keeping an id that is already saved moves it to the front instead of duplicating it. An
        // open search page is updated the same way, and the person is removed from its people
        // list.
        val crew = listOf(contact) + saved.filterNot { it.id == contact.id }
        val shown = suggested.filterNot { it.id == contact.id }
        val result = found?.let { page ->
            page.copy(
                contacts = listOf(contact) + page.contacts.filterNot { it.id == contact.id },
                people = page.people.filterNot { it.id == contact.id },
            )
        }
        return copy(saved = crew, found = result, suggested = shown)
    }

    fun forget(personId: String): ContactShelf {
        val crew = saved.filterNot { it.id == personId }
        // Forgetting leaves suggestions and the page's people list as they are.
        val result = found?.copy(contacts = found.contacts.filterNot { it.id == personId })
        return copy(saved = crew, found = result)
    }
}
