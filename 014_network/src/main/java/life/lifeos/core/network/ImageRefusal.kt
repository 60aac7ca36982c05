package life.lifeos.core.network

import java.io.IOException

/** The server refused an image request with a failure envelope; [error] is that failure. */
class ImageRefusal(val error: ApiError) : IOException(error.logReason)
