/*
 * Declares how RepositoryWriteCommand values are encoded and decoded as a tagged union. Each
 * listed variant pairs a string tag with a command class and that class's generated serializer.
 * This table is passed to DiscriminatedUnionSerializer together with the key name "operation". Two
 * lambdas cover input that matches none of the tags by keeping its raw JsonElement inside
 * RepositoryWriteCommand.Unknown. A new command type needs its own entry here with a tag, class
 * and serializer, or it has no mapping in this table.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The unknown lambda wraps whatever JsonElement it receives into RepositoryWriteCommand.Unknown.
 * The unknownRaw lambda works the other way through a safe cast, so it returns the stored element
 * only for an Unknown value. For any listed variant it returns null, for example a
 * RepositoryWriteCommandMerge. Tags are the literal strings in this list, so renaming one changes
 * the text written for that command and the text it accepts. The order of the 24 entries carries
 * no meaning in this file; only the tag, class and serializer in each entry are set here.
 */
object RepositoryWriteCommandSerializer : DiscriminatedUnionSerializer<RepositoryWriteCommand>(
    serialName = "RepositoryWriteCommand",
    discriminator = "operation",
    variants = listOf(
        UnionVariant.payload("create-fork", RepositoryWriteCommandCreateFork::class, RepositoryWriteCommandCreateFork.serializer()),
        UnionVariant.payload("create-branch", RepositoryWriteCommandCreateBranch::class, RepositoryWriteCommandCreateBranch.serializer()),
        UnionVariant.payload("delete-branch", RepositoryWriteCommandDeleteBranch::class, RepositoryWriteCommandDeleteBranch.serializer()),
        UnionVariant.payload("create-issue", RepositoryWriteCommandCreateIssue::class, RepositoryWriteCommandCreateIssue.serializer()),
        UnionVariant.payload("update-issue", RepositoryWriteCommandUpdateIssue::class, RepositoryWriteCommandUpdateIssue.serializer()),
        UnionVariant.payload("comment-issue", RepositoryWriteCommandCommentIssue::class, RepositoryWriteCommandCommentIssue.serializer()),
        UnionVariant.payload("create-change-request", RepositoryWriteCommandCreateChangeRequest::class, RepositoryWriteCommandCreateChangeRequest.serializer()),
        UnionVariant.payload("update-change-request", RepositoryWriteCommandUpdateChangeRequest::class, RepositoryWriteCommandUpdateChangeRequest.serializer()),
        UnionVariant.payload("request-reviewers", RepositoryWriteCommandRequestReviewers::class, RepositoryWriteCommandRequestReviewers.serializer()),
        UnionVariant.payload("submit-review", RepositoryWriteCommandSubmitReview::class, RepositoryWriteCommandSubmitReview.serializer()),
        UnionVariant.payload("comment-change-request", RepositoryWriteCommandCommentChangeRequest::class, RepositoryWriteCommandCommentChangeRequest.serializer()),
        UnionVariant.payload("resolve-thread", RepositoryWriteCommandResolveThread::class, RepositoryWriteCommandResolveThread.serializer()),
        UnionVariant.payload("approve", RepositoryWriteCommandApprove::class, RepositoryWriteCommandApprove.serializer()),
        UnionVariant.payload("unapprove", RepositoryWriteCommandUnapprove::class, RepositoryWriteCommandUnapprove.serializer()),
        UnionVariant.payload("run-pipeline", RepositoryWriteCommandRunPipeline::class, RepositoryWriteCommandRunPipeline.serializer()),
        UnionVariant.payload("retry-pipeline", RepositoryWriteCommandRetryPipeline::class, RepositoryWriteCommandRetryPipeline.serializer()),
        UnionVariant.payload("cancel-pipeline", RepositoryWriteCommandCancelPipeline::class, RepositoryWriteCommandCancelPipeline.serializer()),
        UnionVariant.payload("play-job", RepositoryWriteCommandPlayJob::class, RepositoryWriteCommandPlayJob.serializer()),
        UnionVariant.payload("retry-job", RepositoryWriteCommandRetryJob::class, RepositoryWriteCommandRetryJob.serializer()),
        UnionVariant.payload("cancel-job", RepositoryWriteCommandCancelJob::class, RepositoryWriteCommandCancelJob.serializer()),
        UnionVariant.payload("merge", RepositoryWriteCommandMerge::class, RepositoryWriteCommandMerge.serializer()),
        UnionVariant.payload("enqueue", RepositoryWriteCommandEnqueue::class, RepositoryWriteCommandEnqueue.serializer()),
        UnionVariant.payload("dequeue", RepositoryWriteCommandDequeue::class, RepositoryWriteCommandDequeue.serializer()),
        UnionVariant.payload("cancel-auto-merge", RepositoryWriteCommandCancelAutoMerge::class, RepositoryWriteCommandCancelAutoMerge.serializer()),
    ),
    unknown = { raw: JsonElement -> RepositoryWriteCommand.Unknown(raw) },
    unknownRaw = { value: RepositoryWriteCommand -> (value as? RepositoryWriteCommand.Unknown)?.raw },
)
