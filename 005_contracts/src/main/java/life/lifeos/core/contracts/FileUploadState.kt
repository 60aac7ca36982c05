package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * State of a file upload, serialized by its [raw] wire value.
 *
 * Open: an unrecognized value decodes to [Unknown] instead of failing.
 */
@Serializable(with = FileUploadStateSerializer::class)
sealed interface FileUploadState {
    val raw: String

    data object Uploading : FileUploadState { override val raw = "uploading" }
    data object Ready : FileUploadState { override val raw = "ready" }
    data object Confirmed : FileUploadState { override val raw = "confirmed" }
    data object Expired : FileUploadState { override val raw = "expired" }
    data object Cancelled : FileUploadState { override val raw = "cancelled" }
    data object Failed : FileUploadState { override val raw = "failed" }

    /** Holds any value that is not one of the [known] states. */
    data class Unknown(override val raw: String) : FileUploadState

    companion object {
        /**
         * A state left out of this list would decode as Unknown.
         */
        val known: List<FileUploadState> = listOf(
            Uploading, Ready, Confirmed, Expired, Cancelled, Failed,
        )

        /**
         * Exact, case-sensitive match, so "Ready" decodes to Unknown("Ready"); of(x.raw) gives
         * back x for every state.
         */
        fun of(raw: String): FileUploadState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
