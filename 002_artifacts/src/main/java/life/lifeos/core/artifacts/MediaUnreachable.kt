package life.lifeos.core.artifacts

import java.io.IOException

/** The attachment source is not reachable. */
class MediaUnreachable(cause: IOException) : IOException("media_unreachable", cause)
