/*
 * Serializable file intent that sets or clears a file's favorite flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class FileIntentSetFavorite(
    public val favorite: Boolean,
    public val file: FileRef,
) : FileIntent
