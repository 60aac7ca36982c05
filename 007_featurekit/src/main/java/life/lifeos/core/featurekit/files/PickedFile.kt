package life.lifeos.core.featurekit.files

import java.io.File

/** A file the app owns after intake, with its shown name, type and size in bytes. */
data class PickedFile(
    val file: File,
    val name: String,
    val mime: String,
    val bytes: Long,
)
