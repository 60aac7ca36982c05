/*
 * Reads and writes the AnswerUiBlock union as JSON, choosing heading, paragraph or list by the
 * value of the "type" field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Any other type value is kept whole in AnswerUiBlock.Unknown, and unknownRaw returns that raw
 * JSON only for Unknown blocks.
 */
internal object AnswerUiBlockSerializer : DiscriminatedUnionSerializer<AnswerUiBlock>(
    serialName = "AnswerUiBlock",
    discriminator = "type",
    variants =
        listOf(
            UnionVariant.payload("heading", AnswerUiBlockHeading::class, AnswerUiBlockHeading.serializer()),
            UnionVariant.payload("paragraph", AnswerUiBlockParagraph::class, AnswerUiBlockParagraph.serializer()),
            UnionVariant.payload("list", AnswerUiBlockList::class, AnswerUiBlockList.serializer()),
        ),
    unknown = { it: JsonElement -> AnswerUiBlock.Unknown(it) },
    unknownRaw = { (it as? AnswerUiBlock.Unknown)?.raw },
)
