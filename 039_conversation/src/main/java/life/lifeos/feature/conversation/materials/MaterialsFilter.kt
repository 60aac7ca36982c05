/*
 * Assigns each material to one of the filter tabs; All is only a selection value and is never
 * returned by the classification.
 */
package life.lifeos.feature.conversation.materials

import life.lifeos.core.artifacts.ArtifactPresentation
import life.lifeos.core.artifacts.ArtifactType
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomMaterial

enum class MaterialsFilter {
    All,
    Documents,
    Media,
    Results;

    companion object {
        fun of(material: RoomMaterial): MaterialsFilter =
            when (material.kind) {
                RoomArtifactKind.Site,
                RoomArtifactKind.Deck,
                RoomArtifactKind.Page,
                -> Results
                RoomArtifactKind.File,
                is RoomArtifactKind.Unknown,
                -> when {
                    // Files and unknown kinds count as Results when their artifact is structural;
                    // otherwise the MIME type decides, with image, playable or audible content
                    // going to Media and everything else to Documents.
                    ArtifactType.isStructural(material.artifact) -> Results
                    else ->
                        ArtifactPresentation(material.mime).let {
                            if (it.isImage || it.playable || it.audible) Media else Documents
                        }
                }
            }
    }
}
