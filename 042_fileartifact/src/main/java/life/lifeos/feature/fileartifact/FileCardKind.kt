package life.lifeos.feature.fileartifact

import life.lifeos.core.artifacts.ArtifactCode
import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.contracts.RoomArtifact

/**
 * Which card a stored file renders as. Content-type cues come from
 * [ArtifactDisplay]; code detection for documents comes from [ArtifactCode].
 */
enum class FileCardKind {
    Audio, Site, Code, Image, Video, File;

    companion object {
        fun of(artifact: RoomArtifact): FileCardKind = when (val display = ArtifactDisplay.of(artifact)) {
            is ArtifactDisplay.Audio -> Audio
            ArtifactDisplay.Site -> Site
            ArtifactDisplay.Photo -> Image
            is ArtifactDisplay.Video -> if (display.playable) Video else File
            // Documents become Code only when ArtifactCode detects code; all other displays fall
            // back to File.
            ArtifactDisplay.Document -> if (ArtifactCode.isCode(artifact)) Code else File
            else -> File
        }
    }
}
