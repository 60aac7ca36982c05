/*
 * Data class for an invite row's avatar, title and sub text, so equal field values give equal
 * contents.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class InviteRowContent(
    val avatar: AvatarContent,
    val title: String,
    val sub: String,
)
