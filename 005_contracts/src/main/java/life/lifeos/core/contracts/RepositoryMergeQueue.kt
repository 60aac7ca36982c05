package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Merge queue state of a repository entry.
 */
@Serializable
public data class RepositoryMergeQueue(
  /** The base commit of the merge queue entry. */
  val baseCommit: String? = null,
  /** The identifier of the merge queue entry; always encoded. */
  @EncodeDefault
  val entryId: String? = null,
  /** The group status of the merge queue entry. */
  val groupStatus: String? = null,
  /** The head commit of the merge queue entry. */
  val headCommit: String? = null,
  /** The native status of the merge queue entry; always encoded. */
  @EncodeDefault
  val nativeStatus: String? = null,
  /** The pipeline identifier associated with the merge queue entry. */
  val pipelineId: String? = null,
  /** The position of the entry in the merge queue; always encoded. */
  @EncodeDefault
  val position: Long? = null,
  /** The reason code of the merge queue entry. */
  val reasonCode: String? = null,
  /** The state of the merge queue entry. */
  val state: RepositoryMergeQueueState,
)
