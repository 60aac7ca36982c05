package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** `UploadSession` record; `failure` and `sha256` are always encoded, even when null. */
@Serializable
data class UploadSession(
    val bytes: Long,
    val expiresAt: String,
    @EncodeDefault val failure: String? = null,
    val id: String,
    val mime: String,
    val name: String,
    val partBytes: Long,
    val parts: Long,
    val received: List<Long>,
    @EncodeDefault val sha256: String? = null,
    val state: UploadSessionState,
    val target: UploadSessionTarget,
)
