/*
 * Delegates BoxScope to the given box and carries the failure cause.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.BoxScope

internal class FailureScope(box: BoxScope, override val cause: Throwable?) :
    ImageFailureScope, BoxScope by box
