/*
 * Models a message reaction as one of six fixed emoji objects, or an Unknown value that carries
 * any other string. The of function matches a raw string against the known list by exact string
 * equality and falls back to Unknown. Serialization goes through MessageReactionSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MessageReactionSerializer::class)
sealed interface MessageReaction {
    val raw: String

    data object ThumbsUp : MessageReaction {
        override val raw = "👍"
    }

    data object Heart : MessageReaction {
        override val raw = "❤️"
    }

    data object Joy : MessageReaction {
        override val raw = "😂"
    }

    data object Surprise : MessageReaction {
        override val raw = "😮"
    }

    data object Cry : MessageReaction {
        override val raw = "😢"
    }

    data object Pray : MessageReaction {
        override val raw = "🙏"
    }

    /**
     * Holds the unrecognised string unchanged in raw, so no input to of is rejected.
     */
    data class Unknown(override val raw: String) : MessageReaction

    companion object {
        val known: List<MessageReaction> = listOf(ThumbsUp, Heart, Joy, Surprise, Cry, Pray)

        // Falls back to Unknown for any reaction outside the known set.
        fun of(raw: String): MessageReaction = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
