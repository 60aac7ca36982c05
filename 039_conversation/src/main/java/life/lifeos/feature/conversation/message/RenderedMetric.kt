package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.observability.ClientMetricsRecorder

// Reports a message as rendered once its first frame has been drawn.
@Composable
fun ReportRendered(messageId: String, metrics: ClientMetricsRecorder) {
    // The effect restarts, and reports again, when messageId changes.
    LaunchedEffect(messageId, remember<suspend CoroutineScope.() -> Unit>(metrics, messageId) { {
        // This suspends until the next frame, so the metric fires after drawing rather than at
        // composition.
        withFrameNanos { }
        metrics.messageRendered(messageId)
    } })
}
