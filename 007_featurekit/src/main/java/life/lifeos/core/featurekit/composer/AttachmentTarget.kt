/*
 * Defines what a composer must expose to receive attachments: ways to attach picked contents or a
 * captured file, or refuse one, plus limits and helpers.
 */
package life.lifeos.core.featurekit.composer

import java.io.File

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.strings.Localizer

/**
 * The narrow contract of "something that can receive attachments".
 */
interface AttachmentTarget {
    fun refuse(text: String, reason: String)
    /**
     * Both attach methods suspend, so callers must run them from a coroutine, such as one started
     * in [scope].
     */
    suspend fun attach(contents: List<IncomingContent>)
    suspend fun attachCaptured(file: File)
    val intake: AttachmentIntake
    val scope: CoroutineScope
    val localizer: Localizer
    val allowVideo: Boolean
    val maximumCount: Int
}
