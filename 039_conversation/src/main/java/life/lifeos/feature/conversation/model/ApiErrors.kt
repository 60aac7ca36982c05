package life.lifeos.feature.conversation.model

import life.lifeos.core.network.ApiError

/** The failure as an [ApiError]: itself when it is one, wrapped otherwise. */
val Throwable.apiError: ApiError
    get() = ApiError.wrap(this)
