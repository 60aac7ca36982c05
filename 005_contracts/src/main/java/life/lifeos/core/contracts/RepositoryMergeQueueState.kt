/*
 * Models a merge-queue state as an open set: six fixed objects plus Unknown for any other string,
 * with of mapping raw strings to them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryMergeQueueStateSerializer::class)
sealed interface RepositoryMergeQueueState {
    /**
     * This is the wire string; of matches on it, so each fixed object's value must be distinct.
     */
    val raw: String

    data object Absent : RepositoryMergeQueueState {
        override val raw: String = "none"
    }

    data object Enqueued : RepositoryMergeQueueState {
        override val raw: String = "enqueued"
    }

    data object Merging : RepositoryMergeQueueState {
        override val raw: String = "merging"
    }

    data object Merged : RepositoryMergeQueueState {
        override val raw: String = "merged"
    }

    data object Failed : RepositoryMergeQueueState {
        override val raw: String = "failed"
    }

    /**
     * Matches the literal "unknown", unlike Unknown, which holds any other string.
     */
    data object UnknownValue : RepositoryMergeQueueState {
        override val raw: String = "unknown"
    }

    /**
     * Keeps the received string unchanged so it can be written back as-is.
     */
    data class Unknown(override val raw: String) : RepositoryMergeQueueState

    companion object {
        val known: List<RepositoryMergeQueueState> = listOf(
            Absent,
            Enqueued,
            Merging,
            Merged,
            Failed,
            UnknownValue)

        // Raw values outside the known set are kept as Unknown.
        fun of(raw: String): RepositoryMergeQueueState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
