package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Picks the variant by the "type" key; other tags become Unknown, and rawOf yields its raw JSON,
 * null for known variants.
 */
object ReplySuggestionIntentSerializer :
    DiscriminatedUnionSerializer<ReplySuggestionIntent>(
        serialName = "ReplySuggestionIntent",
        discriminatorKey = "type",
        known = listOf(
            UnionVariant.payload("reply", ReplySuggestionIntentReply::class, ReplySuggestionIntentReply.serializer()),
            UnionVariant.payload("action", ReplySuggestionIntentAction::class, ReplySuggestionIntentAction.serializer()),
        ),
        unknown = ReplySuggestionIntent::Unknown,
        rawOf = { (it as? ReplySuggestionIntent.Unknown)?.raw },
    )
