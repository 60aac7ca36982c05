package life.lifeos.core.sync

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary

/**
 * A [ContactSummary] or [PersonSummary] choosable in person pickers.
 */
data class PersonChoice(
    val id: String,
    val displayName: String,
    val alias: String?,
    val handle: String?,
    val avatarRevision: String?,
    val inContacts: Boolean,
) {
    /** The alias when one is set and not empty, otherwise the display name. */
    val shownName: String
        get() = alias?.takeIf { it.isNotEmpty() } ?: displayName

    /** Whether [term] occurs in the lowercased display name, handle, or alias. */
    fun matches(term: String): Boolean =
        listOf(displayName, handle.orEmpty(), alias.orEmpty())
            .any { it.lowercase().contains(term) }

    /**
     * [id] carries over unchanged from either source, so a contact and a person share one id space
     * in pickers.
     */
    companion object {
        fun of(contact: ContactSummary): PersonChoice = PersonChoice(
            id = contact.id,
            displayName = contact.displayName,
            alias = contact.alias,
            handle = contact.handle,
            avatarRevision = contact.avatarRevision,
            inContacts = true,
        )

        /**
         * A person outside the contacts has no alias, so [shownName] is always the display name
         * and [matches] checks only name and handle.
         */
        fun of(person: PersonSummary): PersonChoice = PersonChoice(
            id = person.id,
            displayName = person.displayName,
            alias = null,
            handle = person.handle,
            avatarRevision = person.avatarRevision,
            inContacts = false,
        )
    }
}
