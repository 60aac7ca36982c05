/*
 * Passes sign-in redirects to a collecting sign-in screen, or keeps the latest one in held for
 * takeHeld when no screen is collecting.
 */
package life.lifeos.core.featurekit

import java.net.URI
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Sign-in redirects arriving on the app's scheme. A redirect that no sign-in is waiting for is
 * held, so the sign-in screen can resume or refuse it later.
 */
class AuthRedirects {
    private val arrivals = MutableSharedFlow<URI>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    @Volatile
    private var held: URI? = null

    /** Redirects as they arrive, for a sign-in that waits for one. */
    val redirects: Flow<URI> = arrivals.asSharedFlow()

    /** Hands [url] to a waiting sign-in; `false` when none waits, and then the redirect is held. */
    fun deliver(url: URI): Boolean {
        // The shared flow has no replay, so an emit with no subscribers would be lost. The count
        // check sends such redirects to held instead, where a newer one replaces an older one.
        if (arrivals.subscriptionCount.value > 0 && arrivals.tryEmit(url)) return true
        held = url
        return false
    }

    /** The held redirect, taken once. */
    fun takeHeld(): URI? = held.also { held = null }
}
