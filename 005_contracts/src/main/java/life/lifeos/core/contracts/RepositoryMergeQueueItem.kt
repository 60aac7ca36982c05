/*
 * Describes one merge queue entry as a serializable value: a required id, native status, target
 * branch, resource and state, plus optional commits, pipeline, position, URL and title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryMergeQueueItem(
    @SerialName("baseCommit")
    @EncodeDefault
    val baseCommit: String? = null,
    @SerialName("entryId")
    val entryId: String,
    @SerialName("groupStatus")
    @EncodeDefault
    val groupStatus: String? = null,
    @SerialName("headCommit")
    @EncodeDefault
    val headCommit: String? = null,
    @SerialName("nativeStatus")
    val nativeStatus: String,
    @SerialName("nativeUrl")
    @EncodeDefault
    val nativeUrl: String? = null,
    @SerialName("pipelineId")
    @EncodeDefault
    val pipelineId: String? = null,
    @SerialName("position")
    @EncodeDefault
    val position: Long? = null,
    @SerialName("resource")
    val resource: RepositoryResourceRef,
    @SerialName("state")
    @Serializable(with = RepositoryMergeQueueStateSerializer::class)
    val state: RepositoryMergeQueueState,
    @SerialName("targetBranch")
    val targetBranch: String,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
)
