/*
 * Carries one page of merge-queue items together with its page info.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryMergeQueuePage(val entries: List<RepositoryMergeQueueItem>, val page: RepositoryPageInfo)
