/*
 * Models image status as an open set: three fixed states each own a raw string, and the serializer
 * named on the type maps strings to states through of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AnswerUiImageStatusSerializer::class)
sealed interface AnswerUiImageStatus {
    val raw: String
    data object Pending : AnswerUiImageStatus {
        override val raw: String = "pending"
    }

    data object Ready : AnswerUiImageStatus {
        override val raw: String = "ready"
    }

    data object Failed : AnswerUiImageStatus {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : AnswerUiImageStatus

    companion object {
        val known: List<AnswerUiImageStatus> = listOf(Pending, Ready, Failed)
        /**
         * Text that matches no known state is kept as it is, so "queued" becomes
         * Unknown("queued").
         */
        fun of(raw: String): AnswerUiImageStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
