package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactStorageError
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/**
 * Log reason and user-facing message for a viewer failure.
 *
 * A storage error keeps its own reason and message; anything else is treated as a
 * failed download.
 */
fun Exception.viewerReason(): String =
    (this as? ArtifactStorageError)?.reason ?: ApiError.wrap(this).logReason

/**
 * Splits on the same storage-error test as viewerReason, so a logged reason and its shown message
 * always come from the same branch.
 */
fun Exception.viewerMessage() =
    if (this is ArtifactStorageError) {
        StringKeys.nativeArtifactsStorageFailed
    } else {
        StringKeys.conversationArtifactsDownloadUnavailable
    }
