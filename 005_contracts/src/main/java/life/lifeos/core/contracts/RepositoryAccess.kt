/*
 * Serializable record of a repository's access state, read authority and policy revision, with an
 * optional reason code and write account id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAccess(
    @SerialName("policyRevision") val policyRevision: Long,
    @SerialName("readAuthority") val readAuthority: RepositoryAccessReadAuthority,
    @SerialName("reasonCode") @EncodeDefault val reasonCode: String? = null,
    @SerialName("state") val state: RepositoryState,
    @SerialName("writeAccountId") @EncodeDefault val writeAccountId: String? = null,
)
