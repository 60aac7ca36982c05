/*
 * Encodes states as raw strings and decodes through of, keeping unrecognized values.
 */
package life.lifeos.core.contracts

object RepositoryMergeQueueStateSerializer : OpenEnumSerializer<RepositoryMergeQueueState>(
    "RepositoryMergeQueueState",
    RepositoryMergeQueueState::of,
    { it.raw },
)
