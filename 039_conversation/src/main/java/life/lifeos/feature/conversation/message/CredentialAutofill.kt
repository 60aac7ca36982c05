/*
 * Gives composables a way to cancel autofill: it uses the implementation from
 * LocalCredentialAutofill when one is provided, and otherwise wraps the platform autofill manager.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalAutofillManager

internal fun interface CredentialAutofill {
    fun cancel()
}

/**
 * Defaults to null, so rememberCredentialAutofill falls back to the platform manager unless a
 * provider overrides it.
 */
internal val LocalCredentialAutofill = staticCompositionLocalOf<CredentialAutofill?> { null }

@Composable
internal fun rememberCredentialAutofill(): CredentialAutofill {
    val provided = LocalCredentialAutofill.current
    val autofillManager = LocalAutofillManager.current
    return remember(provided, autofillManager) {
        // With no provided instance and no manager, cancel does nothing.
        provided ?: CredentialAutofill { autofillManager?.cancel() }
    }
}
