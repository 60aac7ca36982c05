package life.lifeos.core.artifacts

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The two export targets, each with the strings shown on success and on failure and the event a
 * failure is logged under.
 */
enum class ExportTarget(
    val done: StringKey,
    val failed: StringKey,
    val event: String,
) {
    /**
     * The event names the log entry for a failing write; an empty job is logged separately.
     */
    Device(
        done = StringKeys.nativeArtifactsSavedToDevice,
        failed = StringKeys.nativeArtifactsSaveFailed,
        event = "artifact_export_failed",
    ),
    Gallery(
        done = StringKeys.nativeArtifactsSavedToGallery,
        failed = StringKeys.nativeArtifactsGalleryFailed,
        event = "artifact_gallery_failed",
    ),
}
