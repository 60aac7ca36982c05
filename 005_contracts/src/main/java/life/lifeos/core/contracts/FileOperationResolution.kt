/*
 * Models how a file operation may be resolved as an open set of values. Four fixed values each
 * carry a fixed raw string, and Unknown keeps any other string, so a string outside the known four
 * still maps to a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileOperationResolutionSerializer::class)
sealed interface FileOperationResolution {
    val raw: String

    data object Retry : FileOperationResolution {
        override val raw: String = "retry"
    }
    data object Recheck : FileOperationResolution {
        override val raw: String = "recheck"
    }
    data object Reauth : FileOperationResolution {
        override val raw: String = "reauth"
    }
    /**
     * Serialized as "none".
     */
    data object Absent : FileOperationResolution {
        override val raw: String = "none"
    }
    /**
     * Holds a raw string that matches no entry in known; of only builds it for such strings,
     * though the constructor accepts any string.
     */
    data class Unknown(override val raw: String) : FileOperationResolution

    companion object {
        val known: List<FileOperationResolution> =
            listOf(Retry, Recheck, Reauth, Absent)

        /**
         * Exact, case-sensitive search by raw: "none" gives Absent, while "skip" gives
         * Unknown("skip").
         */
        fun of(raw: String): FileOperationResolution =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
