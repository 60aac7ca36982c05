/*
 * Models a flag carried as text. "true" and "false" map to the fixed objects True and False, and
 * any other string is kept as Unknown with its original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ExecutionBoardSettledSerializer::class)
sealed interface ExecutionBoardSettled {
    val raw: String

    data object True : ExecutionBoardSettled {
        override val raw: String = "true"
    }

    data object False : ExecutionBoardSettled {
        override val raw: String = "false"
    }

    data class Unknown(override val raw: String) : ExecutionBoardSettled

    companion object {
        /**
         * The of function checks only this list, and the match is exact, so "TRUE" becomes
         * Unknown("TRUE").
         */
        val known: List<ExecutionBoardSettled> = listOf(True, False)

        // Values not in the known set are kept as Unknown.
        fun of(raw: String): ExecutionBoardSettled =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
