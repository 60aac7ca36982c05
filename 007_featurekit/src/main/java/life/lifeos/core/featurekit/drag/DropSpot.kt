/*
 * A folder drop target; onDrop receives the chat released over it.
 */
package life.lifeos.core.featurekit.drag

import androidx.compose.runtime.Immutable

@Immutable
class DropSpot(
    val folderId: String,
    val title: String,
    val newFolder: Boolean = false,
    val onDrop: (HeldChat) -> Unit,
)
