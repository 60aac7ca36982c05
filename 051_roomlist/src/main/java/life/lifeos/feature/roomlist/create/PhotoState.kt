package life.lifeos.feature.roomlist.create

import life.lifeos.core.strings.StringKey

/**
 * Everything the photo picker shows: the pending photo, whether it is still being
 * prepared, and the refusal message for the last pick, if any.
 */
data class PhotoState(
    val pending: PendingPhoto? = null,
    val preparing: Boolean = false,
    /** Set when the last pick was refused. */
    val refusal: StringKey? = null,
)
