/*
 * A serializable organization member record whose email is encoded even when it keeps its null
 * default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationPerson(
    val displayName: String,
    @EncodeDefault val email: String? = null,
    val handle: String? = null,
    val position: String? = null,
    val userId: String,
)
