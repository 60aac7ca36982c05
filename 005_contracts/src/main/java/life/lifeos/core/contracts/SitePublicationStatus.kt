/*
 * Models publication status as an open set: three known values plus Unknown, which keeps any other
 * string. Raw strings are mapped in both directions through raw and of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SitePublicationStatusSerializer::class)
sealed interface SitePublicationStatus {
    val raw: String
    data object Pending : SitePublicationStatus { override val raw = "pending" }
    data object Published : SitePublicationStatus { override val raw = "published" }
    data object Failed : SitePublicationStatus { override val raw = "failed" }
    /**
     * Keeps the unmatched string as it is, so its raw value is preserved.
     */
    data class Unknown(override val raw: String) : SitePublicationStatus

    companion object {
        val known: List<SitePublicationStatus> = listOf(Pending, Published, Failed)
        /**
         * Matches are exact and case-sensitive: "published" yields Published, while "Published" or
         * "archived" yields Unknown.
         */
        fun of(raw: String): SitePublicationStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
