package life.lifeos.feature.contacts

import life.lifeos.core.contracts.ContactSummary

/**
 * One shelf of the contact book: its [contacts] and the [keyPrefix] for their rows.
 */
internal class ContactBlock(val contacts: List<ContactSummary>, val keyPrefix: String)
