package life.lifeos.core.sync

import java.io.IOException

import life.lifeos.core.network.ApiError

/**
 * The **bare reason code** a failure maps to: an [ApiError]'s `logReason`,
 * `no_space` for a disk-full [IOException], otherwise the exception's class name.
 */
fun Throwable.reason(): String = when (this) {
    is ApiError -> logReason
    is IOException -> if ("No space left" in (message.orEmpty())) "no_space" else this::class.simpleName ?: "unknown"
    else -> this::class.simpleName ?: "unknown"
}
