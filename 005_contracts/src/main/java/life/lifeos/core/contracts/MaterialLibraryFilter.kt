/*
 * Models a filter as four fixed objects plus Unknown, each holding its raw text, and serializes it
 * through MaterialLibraryFilterSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MaterialLibraryFilterSerializer::class)
sealed interface MaterialLibraryFilter {
    val raw: String

    data object All : MaterialLibraryFilter { override val raw = "all" }
    data object Documents : MaterialLibraryFilter { override val raw = "documents" }
    data object Media : MaterialLibraryFilter { override val raw = "media" }
    data object Results : MaterialLibraryFilter { override val raw = "results" }
    /**
     * Keeps unrecognised text as it is, so it goes back out unchanged.
     */
    data class Unknown(override val raw: String) : MaterialLibraryFilter

    companion object {
        /**
         * Order used by of. Matching is exact and case-sensitive, so "All" becomes Unknown("All").
         */
        val known: List<MaterialLibraryFilter> = listOf(All, Documents, Media, Results)

        // Values not in the known list are kept as Unknown with their raw text.
        fun of(raw: String): MaterialLibraryFilter =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
