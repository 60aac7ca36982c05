package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer

/**
 * Tolerant serializer for the `AnswerUiViewSpec.tree` [UiTree] slot.
 */
object AnswerUiViewTreeTolerantSerializer : KSerializer<UiTree?> by TolerantValueSerializer(UiTree.serializer())
