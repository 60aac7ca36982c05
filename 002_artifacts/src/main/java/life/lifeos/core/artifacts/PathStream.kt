package life.lifeos.core.artifacts

import java.net.URLEncoder

/**
 * One local artifact file. Only the [id] appears in [uri]; [path] stays local.
 */
data class PathStream(
    override val id: String,
    val path: String,
    override val bytes: Long,
) : PlayableStream {
    /**
     * Encoding keeps reserved characters in id from changing the URI structure.
     */
    override val uri: String
        get() = "lifeos-artifact://path/" + URLEncoder.encode(id, "UTF-8")
}
