package life.lifeos.core.designsystem

import coil3.EventListener
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import life.lifeos.core.observability.Logger

/**
 * Logs every failed image load with the requested path and the failure.
 *
 * The path is read off [RemoteImageSource] when the request carries one, otherwise the request
 * data is logged as text.
 */
internal class ImageFailureLog(private val logger: Logger) : EventListener() {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        // Other request data has no path, so it is logged through toString().
        val source = request.data as? RemoteImageSource
        logger.warning(
            "image_load_failed",
            mapOf(
                "path" to (source?.path ?: request.data.toString()),
                "reason" to result.throwable.toString(),
            ),
        )
    }
}
