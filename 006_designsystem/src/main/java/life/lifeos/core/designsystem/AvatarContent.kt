/*
 * Lists the closed set of things an avatar can show: data-free marks, or variants carrying titles,
 * tone keys, ids or remote images. Group nests any other variant as its face.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
sealed interface AvatarContent {
    data class Initials(val title: String, val toneKey: String) : AvatarContent

    data object Lifeos : AvatarContent

    data class Agent(val id: String) : AvatarContent

    data object Saved : AvatarContent

    data object News : AvatarContent

    data object Replies : AvatarContent

    data object Folder : AvatarContent

    /**
     * Carries the same title and toneKey as Initials, so an Initials fallback has the data it
     * needs.
     */
    data class Photo(
        val source: RemoteImageSource,
        val title: String,
        val toneKey: String,
        val fallback: AvatarFallback = AvatarFallback.Initials,
    ) : AvatarContent

    data class Topic(
        val title: String,
        val rgb: Int?,
        val image: RemoteImageSource? = null,
    ) : AvatarContent

    data class People(val people: List<AvatarPerson>, val extraCount: Int) : AvatarContent

    data class Group(val face: AvatarContent) : AvatarContent
}
