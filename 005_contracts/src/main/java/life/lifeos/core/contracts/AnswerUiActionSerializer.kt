package life.lifeos.core.contracts

/**
 * The "type" field selects the variant: "toAssistant" or "openUrl". Any other value becomes
 * Unknown, and the extractor returns raw JSON only for Unknown, null otherwise.
 */
internal object AnswerUiActionSerializer: DiscriminatedUnionSerializer<AnswerUiAction>(
    name = "AnswerUiAction",
    typeFieldName = "type",
    variants = listOf(
        UnionVariant.payload<AnswerUiActionToAssistant, AnswerUiAction>(
            typeName = "toAssistant",
            subclass = AnswerUiActionToAssistant::class,
            serializer = AnswerUiActionToAssistant.serializer(),
        ),
        UnionVariant.payload<AnswerUiActionOpenUrl, AnswerUiAction>(
            typeName = "openUrl",
            subclass = AnswerUiActionOpenUrl::class,
            serializer = AnswerUiActionOpenUrl.serializer(),
        ),
    ),
    unknownFactory = { jsonElement ->
        AnswerUiAction.Unknown(jsonElement)
    },
    unknownRawExtractor = { action ->
        (action as? AnswerUiAction.Unknown)?.raw
    },
)
