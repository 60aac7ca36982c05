@file:JvmName("OkHttpTransportKt")

package life.lifeos.core.network

import kotlin.time.Duration

import okhttp3.OkHttpClient

/**
 * Only these three methods get an empty body when none is supplied.
 */
internal val HTTPMethod.requiresBody: Boolean get() = this == HTTPMethod.Post || this == HTTPMethod.Put || this == HTTPMethod.Patch

/**
 * Applies one deadline to the connect, read and write phases, split into whole seconds and
 * the nanosecond remainder so sub-second parts keep their precision.
 */
internal fun OkHttpClient.Builder.withTimeouts(deadline: Duration): OkHttpClient.Builder {
    // For example, 1.5 seconds becomes ofSeconds(1, 500_000_000), applied to each phase
    // separately.
    val phase = java.time.Duration.ofSeconds(
        deadline.inWholeSeconds,
        deadline.toComponents { _, nanoseconds -> nanoseconds }.toLong()
    )
    return connectTimeout(phase).readTimeout(phase).writeTimeout(phase)
}
