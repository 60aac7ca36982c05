/*
 * Serializable file intent to restore a file, optionally to a destination.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class FileIntentRestore(
    public val destination: FileDestination? = null,
    public val file: FileRef,
) : FileIntent
