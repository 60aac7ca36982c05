/*
 * Shows an execution's input screenshot inside a conversation message. The image comes from a
 * per-execution path, with the request id as a parameter. ExecutionCaptcha builds that source,
 * draws it full width and reshapes to the ratio the image reports. On a load failure,
 * screenshotRefusal maps the cause to a server refusal code. That code chooses the error line and
 * whether a retry button appears.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ImageFit
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText

/**
 * The execution id goes in the path and the request id in the parameters; ids "e1" and "r1" give
 * "/executions/e1/input-screenshot" with requestId=r1.
 */
internal fun executionScreenshotSource(executionId: String, requestId: String): RemoteImageSource =
    RemoteImageSource("/executions/$executionId/input-screenshot", mapOf("requestId" to requestId))

// Takes the first ApiError code along the cause chain; only the "unavailable" refusal may be retried.
internal fun screenshotRefusal(cause: Throwable?): ScreenshotRefusal? {
    // Follows cause, then its cause, until null; a null cause yields an empty sequence and so a
    // null code, and ApiErrors without a code are skipped.
    val code = generateSequence(cause) { it.cause }
        .filterIsInstance<ApiError>()
        .firstNotNullOfOrNull { it.code }
    // Any other code, or none, returns null, which the UI shows as a plain failure that can be
    // retried.
    return when (code) {
        SCREENSHOT_FORBIDDEN -> ScreenshotRefusal(code, false)
        SCREENSHOT_UNAVAILABLE -> ScreenshotRefusal(code, true)
        else -> null
    }
}

@Composable
internal fun ExecutionCaptcha(executionId: String, requestId: String) {
    // Keyed on both ids so a different execution or request gets a new source, which in turn
    // resets the aspect state keyed on it.
    val screen = remember(executionId, requestId) { executionScreenshotSource(executionId, requestId) }
    val strings = LocalLocalizer.current
    // Square until the image reports its size, then the image's own aspect ratio.
    val aspect = remember(screen) { mutableStateOf(1f) }
    RemoteImage(
        screen,
        modifier = Modifier.fillMaxWidth()
            .aspectRatio(aspect.value)
            .testTag("execution-input-screenshot"),
        fit = ImageFit.Viewer,
        contentDescription = text(StringKeys.chatExecutionInputScreenshot),
        onSize = { width, height -> if (height > 0) aspect.value = width.toFloat() / height },
        failure = { failed, retry ->
            val refusal = screenshotRefusal(failed.cause)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A known refusal shows its localized failure text instead of the generic retry
                // message.
                if (refusal != null) {
                    StatusLine(
                        strings.failureText(refusal.code),
                        Modifier.testTag("execution-input-screenshot-refusal"),
                        StatusLineTone.Error,
                    )
                } else {
                    StatusLine(text(StringKeys.conversationArtifactsImageRetry), tone = StatusLineTone.Error)
                }
                // Only a forbidden refusal hides the button; unavailable refusals and unrecognized
                // failures keep it.
                if (refusal == null || refusal.retry) {
                    LifeOSButton(text(StringKeys.commonRetry), "execution-input-screenshot-retry", retry)
                }
            }
        },
    ) {}
}

/** A screenshot the server refused with [code]; only some refusals may be [retry]-ed. */
internal data class ScreenshotRefusal(val code: String, val retry: Boolean)

/**
 * These must match the code strings carried by ApiError exactly.
 */
private const val SCREENSHOT_FORBIDDEN = "input_screenshot_forbidden"
private const val SCREENSHOT_UNAVAILABLE = "input_screenshot_unavailable"
