/*
 * Serializes RepositoryDraftContent as a union keyed by a "kind" field, mapping "review" and
 * "command" to their payload classes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

public object RepositoryDraftContentSerializer : DiscriminatedUnionSerializer<RepositoryDraftContent>(
    "RepositoryDraftContent",
    "kind",
    listOf(
        UnionVariant.payload("review", RepositoryDraftContentReview::class, RepositoryDraftContentReview.serializer()),
        UnionVariant.payload("command", RepositoryDraftContentCommand::class, RepositoryDraftContentCommand.serializer()),
    ),
    { it: JsonElement -> RepositoryDraftContent.Unknown(it) },
    { it: RepositoryDraftContent -> (it as? RepositoryDraftContent.Unknown)?.raw },
)
