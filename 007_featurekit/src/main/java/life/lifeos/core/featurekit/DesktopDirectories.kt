package life.lifeos.core.featurekit

import java.io.File
import java.nio.file.Path

/** The two directories the desktop host writes to. */
internal class DesktopDirectories(
    val cache: File,
    val data: Path,
)
