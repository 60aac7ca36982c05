package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Input for adding a contact by alias, personId or query.
 */
@Serializable
public data class AddContactInput(
    val alias: String? = null,
    val personId: String? = null,
    val query: String? = null,
)
