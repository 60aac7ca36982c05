/*
 * Configures a discriminated-union serializer for ReplySuggestionIntent, keyed by a "type" field
 * whose tags "reply" and "action" map to the two variant classes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

object ReplySuggestionIntentSerializer :
    DiscriminatedUnionSerializer<ReplySuggestionIntent>(
        serialName = "ReplySuggestionIntent",
        discriminator = "type",
        variants = listOf(
            UnionVariant.payload("reply", ReplySuggestionIntentReply::class, ReplySuggestionIntentReply.serializer()),
            UnionVariant.payload("action", ReplySuggestionIntentAction::class, ReplySuggestionIntentAction.serializer()),
        ),
        unknown = ReplySuggestionIntent::Unknown,
        unknownRaw = { (it as? ReplySuggestionIntent.Unknown)?.raw },
    )
