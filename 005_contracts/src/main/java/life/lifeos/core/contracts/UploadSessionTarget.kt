package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Upload-session target, discriminated by `kind`; unrecognised payloads are kept as [Unknown].
 */
@Serializable(with = UploadSessionTargetSerializer::class)
sealed interface UploadSessionTarget {
    /**
     * Keeps the whole undecoded JSON object so the payload is not lost.
     */
    data class Unknown(val raw: JsonElement) : UploadSessionTarget
}
