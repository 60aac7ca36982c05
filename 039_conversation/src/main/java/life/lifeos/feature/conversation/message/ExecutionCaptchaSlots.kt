/*
 * Holds a single status-line lambda for a Box slot that shows the common loading text, so every
 * use shares one instance.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

internal object ExecutionCaptchaSlots {
    /**
     * Shared loading status line for a Box; it reads no state, so one instance serves every use.
     */
    internal val statusLoadingLambda: @Composable BoxScope.() -> Unit = {
        StatusLine(text(StringKeys.commonLoading))
    }
}
