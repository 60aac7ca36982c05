/*
 * Models a sort order carried as text. "newest" and "oldest" map to fixed objects, and any other
 * string is kept as Unknown with its text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ExecutionBoardSortSerializer::class)
sealed interface ExecutionBoardSort {
    val raw: String

    data object Newest : ExecutionBoardSort {
        override val raw: String = "newest"
    }

    data object Oldest : ExecutionBoardSort {
        override val raw: String = "oldest"
    }

    data class Unknown(override val raw: String) : ExecutionBoardSort

    companion object {
        /**
         * The of function searches only this list, so a value such as "random" yields
         * Unknown("random").
         */
        val known: List<ExecutionBoardSort> = listOf(Newest, Oldest)

        // Values not in the known set are kept as Unknown.
        fun of(raw: String): ExecutionBoardSort =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
