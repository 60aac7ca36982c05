/*
 * The chat being dragged; folderIds lists folders it already belongs to.
 */
package life.lifeos.core.featurekit.drag

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.AvatarContent

@Immutable
class HeldChat(
    val roomId: String,
    val title: String,
    val avatar: AvatarContent,
    val folderIds: Set<String>,
)
