/*
 * Holds an editable group title, description and photo choice, which of() seeds from a room, and
 * turns them into a Plan of server changes. plan() checks the trimmed text and compares it with
 * the room. It then pairs an optional details update with an optional photo upload or removal that
 * carries the room's custom avatar revision.
 */
package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.RoomAvatarPresentationCustom
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.UpdateGroupInput
import life.lifeos.core.network.PreparedImage

data class GroupSettingsDraft(
    val title: String,
    val description: String,
    val photo: Photo = Photo.Keep,
) {
    sealed interface Photo {
        data object Keep : Photo

        data object Remove : Photo

        data class Replace(val image: PreparedImage) : Photo
    }

    val titleValid: Boolean
        get() {
            val trimmed = title.trim()
            // Length counts code points, not UTF-16 chars, so an emoji counts as one; a
            // whitespace-only title trims to empty and is invalid.
            return trimmed.isNotEmpty() &&
                trimmed.codePointCount(0, trimmed.length) <= titleLimit
        }

    val descriptionValid: Boolean
        get() =
            description.trim().codePointCount(0, description.trim().length) <= descriptionLimit

    /**
     * Null means either invalid text or nothing changed, and the result alone doesn't say which.
     */
    fun plan(room: RoomInfo): Plan? {
        if (!titleValid || !descriptionValid) {
            return null
        }
        val trimmedTitle = title.trim()
        val trimmedDescription = description.trim()
        val detailsChanged =
            trimmedTitle != room.title || trimmedDescription != (room.description ?: "")
        val photoChange = photoChange(room)
        if (!detailsChanged && photoChange == null) {
            return null
        }
        return Plan(
            input = if (detailsChanged) {
                UpdateGroupInput(title = trimmedTitle, description = trimmedDescription)
            } else {
                null
            },
            photo = photoChange,
        )
    }

    // Removing is only planned when the room currently has a custom avatar.
    private fun photoChange(room: RoomInfo): PhotoChange? =
        when (val photo = photo) {
            Photo.Keep -> null
            is Photo.Replace ->
                PhotoChange.Upload(
                    image = photo.image,
                    expectedRevision = customRevision(room),
                )

            Photo.Remove ->
                customRevision(room)?.let { PhotoChange.Remove(expectedRevision = it) }
        }

    data class Plan(val input: UpdateGroupInput?, val photo: PhotoChange?)

    sealed interface PhotoChange {
        data class Upload(
            val image: PreparedImage,
            val expectedRevision: String?,
        ) : PhotoChange

        data class Remove(val expectedRevision: String) : PhotoChange
    }

    companion object {
        const val titleLimit = 120
        const val descriptionLimit = 500

        fun of(room: RoomInfo): GroupSettingsDraft =
            GroupSettingsDraft(
                title = room.title,
                description = room.description ?: "",
            )

        fun customRevision(room: RoomInfo): String? {
            // Any avatar that isn't RoomAvatarPresentationCustom yields a null revision.
            val custom = room.avatar as? RoomAvatarPresentationCustom
            return custom?.revision
        }
    }
}
