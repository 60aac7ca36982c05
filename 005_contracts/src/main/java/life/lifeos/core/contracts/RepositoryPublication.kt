/*
 * A serializable record of one repository publication, tying it to an account, organization and
 * custodian, with its revision, state and cleanup entries.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPublication(
    val accountId: String,
    val cleanup: List<RepositoryCleanup>,
    val custodianDisplayName: String? = null,
    val custodianUserId: String,
    val id: String,
    val instance: RepositoryInstance,
    val nativeRepositoryIds: List<String>,
    val organizationId: String,
    @EncodeDefault
    val readProof: RepositoryReadProof? = null,
    val revision: Long,
    @Serializable(with = RepositoryPublicationStateSerializer::class)
    val state: RepositoryPublicationState,
)
