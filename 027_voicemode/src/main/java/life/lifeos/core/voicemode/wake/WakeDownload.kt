/*
 * Download body from byte start; WakeArchive ignores a non-positive length.
 */
package life.lifeos.core.voicemode.wake

import java.io.InputStream

class WakeDownload(
    val start: Long,
    val length: Long,
    val body: InputStream,
)
