/*
 * Serializable data holder that carries a list of ContactSummary entries as one value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ContactList(
    val contacts: List<ContactSummary>
)
