package life.lifeos.feature.contacts

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.PersonSummary

/**
 * What one row of the alphabetised people list can do.
 */
class ContactRowActions(
    /** Open a conversation by key. */
    val open: (String) -> Unit,
    /** Remove a stored contact. */
    val remove: (ContactSummary) -> Unit,
    /** Save a directory match. */
    val save: (PersonSummary) -> Unit,
    /** Start a call to this conversation; does nothing by default. */
    val talk: (String) -> Unit = {},
)
