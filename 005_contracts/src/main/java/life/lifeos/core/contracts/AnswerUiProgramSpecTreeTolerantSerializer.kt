package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer

/**
 * Tolerant serializer for the `AnswerUiProgramSpec.tree` [UiTree] slot.
 */
object AnswerUiProgramSpecTreeTolerantSerializer :
    KSerializer<UiTree?> by TolerantValueSerializer(UiTree.serializer())
