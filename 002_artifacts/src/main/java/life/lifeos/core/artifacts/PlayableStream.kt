/*
 * A stream the player can open, with an id, a byte size and a URI whose getter may throw.
 */
package life.lifeos.core.artifacts

import java.io.UnsupportedEncodingException
import kotlin.jvm.Throws

sealed interface PlayableStream {
    val id: String
    val bytes: Long

    @get:Throws(UnsupportedEncodingException::class)
    val uri: String
}
