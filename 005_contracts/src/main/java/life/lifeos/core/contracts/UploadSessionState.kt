/*
 * Models upload-session states as singletons that carry their wire string, plus Unknown for any
 * other string, which the custom serializer decodes through of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Upload-session lifecycle state; unrecognised raw values are kept as [Unknown].
 */
@Serializable(with = UploadSessionStateSerializer::class)
sealed interface UploadSessionState {
    val raw: String

    data object Open : UploadSessionState {
        override val raw = "open"
    }

    data object Verifying : UploadSessionState {
        override val raw = "verifying"
    }

    data object Complete : UploadSessionState {
        override val raw = "complete"
    }

    data object Failed : UploadSessionState {
        override val raw = "failed"
    }

    data object Expired : UploadSessionState {
        override val raw = "expired"
    }

    data class Unknown(override val raw: String) : UploadSessionState

    companion object {
        /**
         * A new state object must be listed here, or of returns Unknown for its string.
         */
        val known = listOf(Open, Verifying, Complete, Failed, Expired)

        /**
         * Matching is exact and case-sensitive: "open" gives Open, but "Open" gives
         * Unknown("Open").
         */
        fun of(raw: String): UploadSessionState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
