/*
 * Splits a search page into saved contacts and people not yet saved, then resolves which person an
 * add targets.
 */
package life.lifeos.feature.contacts

import life.lifeos.core.contracts.ContactSearchPage
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary

class AddContactPreview(page: ContactSearchPage) {
  val saved: List<ContactSummary> = page.contacts

  val people: List<PersonSummary> = page.people.filter { person ->
    page.contacts.none { it.id == person.id }
  }

  val isEmpty: Boolean get() = saved.isEmpty() && people.isEmpty()

  fun chosen(selectedId: String?): PersonSummary? {
    // No id match yields the only remaining candidate, or null when several remain.
    return people.firstOrNull { it.id == selectedId } ?: people.singleOrNull()
  }
}
