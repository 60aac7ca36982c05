/*
 * Serializable reference to one repository resource of a given kind within a binding; nativeId is
 * encoded even when left null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryResourceRef(
    val bindingId: String,
    val kind: RepositoryResourceRefKind,
    @EncodeDefault val nativeId: String? = null,
    val number: Long? = null,
    val opaqueRefId: String? = null,
)
