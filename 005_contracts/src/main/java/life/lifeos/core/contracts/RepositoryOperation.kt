/*
 * Models the operations that can be done on a repository as a closed set of singleton objects,
 * each tied to one fixed kebab-case string, plus an Unknown case that carries any other string.
 * The companion's known list holds every singleton, and of maps a string back to its object by
 * scanning that list, so parsing a string never fails. Serialization goes through the custom
 * serializer named on the interface.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The with argument makes kotlinx.serialization use RepositoryOperationSerializer for this type
 * instead of generating one for the sealed hierarchy.
 */
@Serializable(with = RepositoryOperationSerializer::class)
sealed interface RepositoryOperation {
    /**
     * The string form of the operation: a constant for each singleton, and whatever text was given
     * for Unknown.
     */
    val raw: String

    /**
     * As data objects, each singleton is equal only to itself, and its toString gives the object's
     * name, such as ReadCode, not its raw string.
     */
    data object ReadCode : RepositoryOperation { override val raw = "read-code" }
    data object ReadIssues : RepositoryOperation { override val raw = "read-issues" }
    data object ReadReviews : RepositoryOperation { override val raw = "read-reviews" }
    data object ReadCi : RepositoryOperation { override val raw = "read-ci" }
    data object ReadLogs : RepositoryOperation { override val raw = "read-logs" }
    data object ReadArtifacts : RepositoryOperation { override val raw = "read-artifacts" }
    data object ReadReleases : RepositoryOperation { override val raw = "read-releases" }

    data object CreateFork : RepositoryOperation { override val raw = "create-fork" }
    data object CreateBranch : RepositoryOperation { override val raw = "create-branch" }
    data object DeleteBranch : RepositoryOperation { override val raw = "delete-branch" }

    data object CreateIssue : RepositoryOperation { override val raw = "create-issue" }
    data object UpdateIssue : RepositoryOperation { override val raw = "update-issue" }
    data object CommentIssue : RepositoryOperation { override val raw = "comment-issue" }

    data object CreateChangeRequest : RepositoryOperation { override val raw = "create-change-request" }
    data object UpdateChangeRequest : RepositoryOperation { override val raw = "update-change-request" }
    data object RequestReviewers : RepositoryOperation { override val raw = "request-reviewers" }
    data object SubmitReview : RepositoryOperation { override val raw = "submit-review" }
    data object CommentChangeRequest : RepositoryOperation { override val raw = "comment-change-request" }
    data object ResolveThread : RepositoryOperation { override val raw = "resolve-thread" }
    data object Approve : RepositoryOperation { override val raw = "approve" }
    data object Unapprove : RepositoryOperation { override val raw = "unapprove" }

    data object RunPipeline : RepositoryOperation { override val raw = "run-pipeline" }
    data object RetryPipeline : RepositoryOperation { override val raw = "retry-pipeline" }
    data object CancelPipeline : RepositoryOperation { override val raw = "cancel-pipeline" }
    data object PlayJob : RepositoryOperation { override val raw = "play-job" }
    data object RetryJob : RepositoryOperation { override val raw = "retry-job" }
    data object CancelJob : RepositoryOperation { override val raw = "cancel-job" }

    data object Merge : RepositoryOperation { override val raw = "merge" }
    data object Enqueue : RepositoryOperation { override val raw = "enqueue" }
    data object Dequeue : RepositoryOperation { override val raw = "dequeue" }
    data object CancelAutoMerge : RepositoryOperation { override val raw = "cancel-auto-merge" }

    /**
     * When built directly, Unknown is not checked against the known strings, so Unknown("merge")
     * does not equal Merge; creating values through of avoids this.
     */
    data class Unknown(override val raw: String) : RepositoryOperation

    companion object {
        /**
         * Lists all 31 singletons. of scans them in order with an exact, case-sensitive match, so
         * of("merge") gives Merge while of("Merge") gives Unknown("Merge"). An object left out of
         * this list could never be returned by of.
         */
        val known: List<RepositoryOperation> = listOf(
            ReadCode, ReadIssues, ReadReviews, ReadCi, ReadLogs, ReadArtifacts, ReadReleases,
            CreateFork, CreateBranch, DeleteBranch, CreateIssue, UpdateIssue, CommentIssue,
            CreateChangeRequest, UpdateChangeRequest, RequestReviewers, SubmitReview,
            CommentChangeRequest, ResolveThread, Approve, Unapprove, RunPipeline, RetryPipeline,
            CancelPipeline, PlayJob, RetryJob, CancelJob, Merge, Enqueue, Dequeue, CancelAutoMerge,
        )

        // Strings that match no known operation are kept as Unknown.
        fun of(raw: String): RepositoryOperation = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
