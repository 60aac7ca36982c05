package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

/**
 * Run [start] when [key] enters the composition and [stop] when it leaves
 * (or when [key] changes).
 *
 * [stop] runs in a [NonCancellable] context, so cleanup still
 * completes even when the effect is cancelled mid-run.
 */
@Composable
fun WhileVisible(key: Any, start: suspend () -> Unit, stop: suspend () -> Unit) {
    LaunchedEffect(key) {
        try {
            start()
            // Suspends until the effect is cancelled, so stop runs only when leaving the
            // composition or on a key change, or if start throws.
            awaitCancellation()
        } finally {
            withContext(NonCancellable) { stop() }
        }
    }
}
