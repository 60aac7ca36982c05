/*
 * Serializes the source type as text, reading it through of and writing raw.
 */
package life.lifeos.core.contracts

object RoomArtifactSourceSerializer :
    OpenEnumSerializer<RoomArtifactSource>(
        "RoomArtifactSource",
        RoomArtifactSource::of,
        { it.raw },
    )
