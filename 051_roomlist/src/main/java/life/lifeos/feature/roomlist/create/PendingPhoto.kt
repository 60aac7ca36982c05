package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.PreparedImage

/**
 * A photo chosen for the new chat: its [token] and the prepared [image].
 */
class PendingPhoto(
    val token: String,
    val image: PreparedImage,
)
