/*
 * Serializes the presentation type as text, reading it through of and writing raw.
 */
package life.lifeos.core.contracts

object RoomArtifactPresentationSerializer :
    OpenEnumSerializer<RoomArtifactPresentation>(
        "RoomArtifactPresentation",
        RoomArtifactPresentation::of,
        { it.raw },
    )
