/*
 * Builds the status serializer from a type name, the of parser and the raw accessor.
 */
package life.lifeos.core.contracts

object AnswerUiImageStatusSerializer : OpenEnumSerializer<AnswerUiImageStatus>(
    "AnswerUiImageStatus",
    AnswerUiImageStatus::of,
    { it.raw },
)
