package life.lifeos.core.featurekit

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarFallback
import life.lifeos.core.designsystem.RemoteImageSource

/**
 * A person as their avatar is shown.
 */
object PersonAvatar {

    /** A human's photo, or their initials while it is absent. */
    fun content(id: String, name: String, revision: String?): AvatarContent =
        if (revision != null) {
            // A non-null revision goes into the image source, so a new revision gives a different
            // source.
            AvatarContent.Photo(RemoteImageSource.personAvatar(id, revision), name, id)
        } else {
            AvatarContent.Initials(name, id)
        }

    /** An agent's photo, or the agent mark while it is absent. */
    fun agent(id: String, name: String, revision: String?): AvatarContent =
        if (revision != null) {
            // Agents pass AvatarFallback.Agent, unlike the human branch, which passes none.
            AvatarContent.Photo(
                RemoteImageSource.personAvatar(id, revision), name, id, AvatarFallback.Agent,
            )
        } else {
            // With no revision, only the id is passed, so the name goes unused.
            AvatarContent.Agent(id)
        }
}
