/*
 * Serializable data holder that pairs a ContactSummary list with a PersonSummary list in one
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ContactSearchPage(
    val contacts: List<ContactSummary>,
    val people: List<PersonSummary>
)
