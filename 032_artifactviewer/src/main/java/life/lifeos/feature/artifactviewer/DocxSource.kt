package life.lifeos.feature.artifactviewer

import java.io.File
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.webisland.DocxConverter

/**
 * The ingested DOCX, its converter (if any), and the viewing it belongs to.
 */
internal class DocxSource(
    val origin: ArtifactViewing,
    val file: File,
    val converter: DocxConverter?,
)
