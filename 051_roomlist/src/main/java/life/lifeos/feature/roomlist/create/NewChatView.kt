package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError

/**
 * What the new-chat screen shows: the search query, the directory state, whether work is in
 * progress, and the last error, if any.
 */
class NewChatView(
    val query: String,
    val directory: DirectoryState,
    val busy: Boolean,
    val error: ApiError?,
)
