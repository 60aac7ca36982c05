@file:JvmName("MediaGalleryKt")

package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMaterial

/** Room material as an artifact. */
fun RoomMaterial.asArtifact(): RoomArtifact = RoomArtifact(
    id = id,
    kind = kind,
    name = name,
    mime = mime,
    sha256 = sha256,
    preview = preview,
    inlineText = inlineText,
    presentation = presentation,
    media = media,
    bytes = bytes,
    source = source,
)
