package life.lifeos.core.featurekit.composer

import java.io.File

/** A finished voice recording, kept in [file]. */
data class VoiceTake(val file: File)
