package life.lifeos.feature.roomlist.rules

import life.lifeos.feature.roomlist.RequestId

/**
 * The id one intent is known by, for as long as its content stays the same.
 *
 * Holds the last issued id together with the content it was issued for, so a
 * retry with unchanged content reuses the same id. Content is compared with
 * equals().
 */
class IntentId<Content>(
    private val fresh: () -> String = RequestId::next,
) {
    private var attempt: Pair<Content, String>? = null

    /** The id for [content], reusing the last one while the content is unchanged. */
    fun of(content: Content): String {
        // Local copy, because a mutable property can't be smart-cast after the null check.
        val attempt = attempt
        if (attempt != null && attempt.first == content) return attempt.second
        // Stores the new id with its content, so the next equal content gets the same id.
        return fresh().also { this.attempt = content to it }
    }

    /** Settled — the next [of] starts a new intent. */
    fun settle() {
        attempt = null
    }
}
