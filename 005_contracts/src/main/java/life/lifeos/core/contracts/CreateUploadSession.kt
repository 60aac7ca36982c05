/*
 * Serializable payload for opening an upload session; its target field is encoded by
 * UploadSessionTargetSerializer, and sha256 may be omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CreateUploadSession(
    val bytes: Long,
    val clientRequestId: String,
    val mime: String,
    val name: String,
    val sha256: String? = null,
    @Serializable(with = UploadSessionTargetSerializer::class)
    val target: UploadSessionTarget,
)
