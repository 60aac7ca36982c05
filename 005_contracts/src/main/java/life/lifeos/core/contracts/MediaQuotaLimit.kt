package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Quoten-Grenze, gegen die eine Drosselung greifen kann. */
@Serializable(with = MediaQuotaLimitSerializer::class)
public sealed interface MediaQuotaLimit {
    /** Das API-Wire-Token (Slug). */
    public val raw: String

    /** Slug "person" */
    public data object Person : MediaQuotaLimit { override val raw: String = "person" }
    /** Slug "tenant_videos" */
    public data object TenantVideos : MediaQuotaLimit { override val raw: String = "tenant_videos" }
    /** Slug "day" */
    public data object Day : MediaQuotaLimit { override val raw: String = "day" }
    /** Slug "month" */
    public data object Month : MediaQuotaLimit { override val raw: String = "month" }
    /** Unbekanntes rohes Token. */
    public data class Unknown(override val raw: String) : MediaQuotaLimit

    /**
     * Parsing never fails: an exact, case-sensitive match yields the singleton, so "day" gives
     * Day, while "Day" or "week" become Unknown keeping that raw text. That way the serializer
     * writes back the same token.
     */
    public companion object {
        /** Alle spezifizierten Tokens. */
        public val known: List<MediaQuotaLimit> = listOf(Person, TenantVideos, Day, Month)

        /** Geschlossen beim bekannten Satz; jedes andere rohe Token → [Unknown]. */
        public fun of(raw: String): MediaQuotaLimit = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
