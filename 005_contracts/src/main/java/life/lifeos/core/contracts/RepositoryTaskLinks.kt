/*
 * Serializable record of a task's links, edit flag, optional reason code and revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryTaskLinks(
    @SerialName("canEdit")
    val canEdit: Boolean,
    @SerialName("links")
    val links: List<RepositoryTaskLink>,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String? = null,
    @SerialName("revision")
    val revision: Long,
)
