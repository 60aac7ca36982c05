/*
 * Holds what the removal prompt shows: the contact name, a busy flag and the last failure.
 */
package life.lifeos.core.featurekit.people

import life.lifeos.core.network.ApiError

class ContactRemoval(
    val name: String,
    val busy: Boolean,
    val failure: ApiError?,
)
