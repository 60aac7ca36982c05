/*
 * Maps failures to their raw strings and back; unrecognised strings become Unknown.
 */
package life.lifeos.core.contracts

object ArtifactPreviewFailureSerializer : OpenEnumSerializer<ArtifactPreviewFailure>(
    "ArtifactPreviewFailure",
    ArtifactPreviewFailure::of,
    { it.raw },
)
