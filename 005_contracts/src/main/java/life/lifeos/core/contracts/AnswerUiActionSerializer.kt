/*
 * Builds the JSON serializer for AnswerUiAction on a discriminated-union base keyed on the field
 * "type", with the tags toAssistant and openUrl.
 */
package life.lifeos.core.contracts

/**
 * The unknown lambda wraps a JSON element unchanged in AnswerUiAction.Unknown, and unknownRaw
 * returns that stored element for Unknown values and null for any other action.
 */
internal object AnswerUiActionSerializer: DiscriminatedUnionSerializer<AnswerUiAction>(
    serialName = "AnswerUiAction",
    discriminator = "type",
    variants = listOf(
        UnionVariant.payload<AnswerUiAction, AnswerUiActionToAssistant>(
            tag = "toAssistant",
            type = AnswerUiActionToAssistant::class,
            serializer = AnswerUiActionToAssistant.serializer(),
        ),
        UnionVariant.payload<AnswerUiAction, AnswerUiActionOpenUrl>(
            tag = "openUrl",
            type = AnswerUiActionOpenUrl::class,
            serializer = AnswerUiActionOpenUrl.serializer(),
        ),
    ),
    unknown = { jsonElement ->
        AnswerUiAction.Unknown(jsonElement)
    },
    unknownRaw = { action ->
        (action as? AnswerUiAction.Unknown)?.raw
    },
)
