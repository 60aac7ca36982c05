/*
 * Opens a model URL from a byte offset, yielding a WakeDownload.
 */
package life.lifeos.core.voicemode.wake

import java.net.URI

fun interface WakeDownloads {
    fun open(url: URI, offset: Long): WakeDownload
}
