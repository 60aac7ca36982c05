@file:JvmName("MaterialSectionsKt")

package life.lifeos.feature.conversation.materials

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMaterial

/** Adapts a room material to a room artifact. */
val RoomMaterial.artifact: RoomArtifact
    get() = RoomArtifact(
        bytes = bytes,
        id = id,
        inlineText = inlineText,
        kind = kind,
        media = media,
        mime = mime,
        name = name,
        presentation = presentation,
        preview = preview,
        sha256 = sha256,
        source = source,
    )
