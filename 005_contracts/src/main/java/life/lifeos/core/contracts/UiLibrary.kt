package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Which library a screen speaks.
 * Open: a library this client doesn't know is kept as [Unknown] instead of failing to decode.
 */
@Serializable(with = UiLibrarySerializer::class)
sealed interface UiLibrary {
    /**
     * Wire string; of(raw) returns the same library.
     */
    val raw: String

    /** The `lifeos-answer-v1` library. */
    data object LifeosAnswerV1 : UiLibrary {
        override val raw = "lifeos-answer-v1"
    }

    /** The `lifeos-ui-v2` library. */
    data object LifeosUiV2 : UiLibrary {
        override val raw = "lifeos-ui-v2"
    }

    /** The `lifeos-doc-v1` library. */
    data object LifeosDocV1 : UiLibrary {
        override val raw = "lifeos-doc-v1"
    }

    /** A library this client version doesn't know. */
    data class Unknown(override val raw: String) : UiLibrary

    companion object {
        /** Libraries known to this contract version. */
        val known: List<UiLibrary> = listOf(LifeosAnswerV1, LifeosUiV2, LifeosDocV1)

        /**
         * Exact, case-sensitive match against known; any other string, even an empty one, becomes
         * Unknown, so decoding never fails. A library not listed in known always decodes as
         * Unknown.
         */
        fun of(raw: String): UiLibrary = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
