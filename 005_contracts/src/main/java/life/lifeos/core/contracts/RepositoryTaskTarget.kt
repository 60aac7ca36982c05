/*
 * Serializable record of a repository task target; the task reference is encoded through
 * RepositoryTaskRefSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryTaskTarget(
    @SerialName("canEdit") val canEdit: Boolean,
    @SerialName("nativeUrl") @EncodeDefault val nativeUrl: String? = null,
    @SerialName("sourceLabel") val sourceLabel: String,
    @SerialName("task") @Serializable(with = RepositoryTaskRefSerializer::class) val task: RepositoryTaskRef,
    @SerialName("taskLocation") val taskLocation: RepositoryTaskLocation? = null,
    @SerialName("title") val title: String,
)
