/*
 * Serializable FileIntent payload requesting a named shortcut to an existing file, placed at the
 * given destination.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FileIntentCreateShortcut(
    @SerialName("destination")
    val destination: FileDestination,
    @SerialName("file")
    val file: FileRef,
    @SerialName("name")
    val name: String,
) : FileIntent
