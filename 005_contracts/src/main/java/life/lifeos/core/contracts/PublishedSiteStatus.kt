package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Publication lifecycle status. [Unknown] is a forward-compatible fallback; [raw] preserves
 * the server's exact token.
 *
 *  - [Unpublished] — `"unpublished"`.
 *  - [Published] — `"published"`.
 *  - [Withdrawn] — `"withdrawn"`.
 */
@Serializable(with = PublishedSiteStatusSerializer::class)
public sealed interface PublishedSiteStatus {
    /** The raw wire token from the server. */
    public val raw: String

    public data object Unpublished : PublishedSiteStatus {
        /**
         * This token is both written and matched by of, so changing it makes existing
         * "unpublished" values decode as Unknown.
         */
        override val raw: String = "unpublished"
    }

    public data object Published : PublishedSiteStatus {
        override val raw: String = "published"
    }

    public data object Withdrawn : PublishedSiteStatus {
        override val raw: String = "withdrawn"
    }

    /** A status token this contract version doesn't recognize. [raw] is preserved. */
    public data class Unknown(override val raw: String) : PublishedSiteStatus

    /**
     * A new status object must also be added to known, or of maps its token to Unknown. The match
     * in of is exact and case-sensitive, so "Published" becomes Unknown("Published").
     */
    public companion object {
        /** The values known to this contract revision. */
        public val known: List<PublishedSiteStatus> = listOf(Unpublished, Published, Withdrawn)

        /** Lift a raw wire token into a [PublishedSiteStatus] (lenient). */
        public fun of(raw: String): PublishedSiteStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
