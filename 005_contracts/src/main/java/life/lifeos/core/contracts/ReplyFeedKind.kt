package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a line is in the reply feed. An OPEN String-valued enum, not a closed set:
 * an unrecognized wire value does not fail decoding but becomes [Unknown].
 *
 * Known wire literals: `reply`, `mention`.
 */
@Serializable(with = ReplyFeedKindSerializer::class)
sealed interface ReplyFeedKind {
    val raw: String

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, such as "Reply", becomes
         * Unknown instead of failing.
         */
        fun of(raw: String): ReplyFeedKind = known.firstOrNull { it.raw == raw }
            ?: Unknown(raw)

        /**
         * A kind missing from this list decodes as Unknown even if its object exists.
         */
        val known = listOf(Reply, Mention)

    }

    data object Reply : ReplyFeedKind {
        override val raw: String = "reply"
    }

    data object Mention : ReplyFeedKind {
        override val raw: String = "mention"
    }

    /**
     * An unrecognized reply-feed kind. [raw] holds the
     * verbatim wire string so re-encode is exact.
     */
    data class Unknown(override val raw: String) : ReplyFeedKind
}
