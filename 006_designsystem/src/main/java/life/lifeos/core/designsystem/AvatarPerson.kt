package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The person an avatar renders: the seed identifier, the display name the
 * initials are derived from, and the optional server-assigned [photo] and
 * [identity].
 */
@Immutable
data class AvatarPerson(
    val id: String,
    val displayName: String,
    val photo: RemoteImageSource?,
    val identity: AvatarContent? = null,
)
