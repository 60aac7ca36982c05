/*
 * Models a typing action as an open set: each known action is a singleton with a fixed raw string,
 * and Unknown keeps any other string. The serializer named in the annotation converts strings to
 * values through of and values back to strings through raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * One of the five fixed typing actions:
 * `typing`/`voice`/`video`/`upload`/`sticker`. Any other value becomes [Unknown].
 */
@Serializable(with = TelegramTypingActionSerializer::class)
sealed interface TelegramTypingAction {
    val raw: String

    data object Typing : TelegramTypingAction { override val raw = "typing"  }
    data object Voice  : TelegramTypingAction { override val raw = "voice"   }
    data object Video  : TelegramTypingAction { override val raw = "video"   }
    data object Upload : TelegramTypingAction { override val raw = "upload"  }
    data object Sticker: TelegramTypingAction { override val raw = "sticker" }
    data class  Unknown(override val raw: String) : TelegramTypingAction

    companion object {
        val known: List<TelegramTypingAction> = listOf(Typing, Voice, Video, Upload, Sticker)

        /**
         * The match on raw is exact and case-sensitive, so "Typing" yields Unknown("Typing")
         * rather than Typing.
         */
        fun of(raw: String): TelegramTypingAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
