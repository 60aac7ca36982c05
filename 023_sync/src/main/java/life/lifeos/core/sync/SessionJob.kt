package life.lifeos.core.sync

import java.io.File

import life.lifeos.core.contracts.UploadSessionTarget

/**
 * One item of a session upload. [file] is the file to upload. [sessionId] is
 * null until a session is known.
 */
data class SessionJob(
    val file: File,
    val name: String,
    val mime: String,
    val target: UploadSessionTarget,
    val clientRequestId: String,
    val sessionId: String? = null,
)
