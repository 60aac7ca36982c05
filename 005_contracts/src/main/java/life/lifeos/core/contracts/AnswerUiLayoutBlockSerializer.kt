package life.lifeos.core.contracts

/**
 * Polymorphic (de)serializer for [AnswerUiLayoutBlock], dispatching on the `"type"` discriminator.
 * Unrecognized variants are kept as [AnswerUiLayoutBlock.Unknown].
 */
public object AnswerUiLayoutBlockSerializer : DiscriminatedUnionSerializer<AnswerUiLayoutBlock>(
    "AnswerUiLayoutBlock",
    "type",
    listOf(
        UnionVariant.payload("heading", AnswerUiLayoutBlockHeading::class, AnswerUiLayoutBlockHeading.serializer()),
        UnionVariant.payload("paragraph", AnswerUiLayoutBlockParagraph::class, AnswerUiLayoutBlockParagraph.serializer()),
        UnionVariant.payload("list", AnswerUiLayoutBlockList::class, AnswerUiLayoutBlockList.serializer()),
        UnionVariant.payload("actions", AnswerUiLayoutBlockActions::class, AnswerUiLayoutBlockActions.serializer()),
    ),
    { raw -> AnswerUiLayoutBlock.Unknown(raw) },
    { (it as? AnswerUiLayoutBlock.Unknown)?.raw },
)
