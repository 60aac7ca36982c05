package life.lifeos.core.designsystem

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/** A field for credentials and similar inputs that must not be echoed or shared. The window is
 * secured, its content is private input, auto-corrected input is disabled, and the value is
 * cleared when the lifecycle owner stops. */
@Composable
fun SecretTextField(
    value: String,
    onChange: (String) -> Unit,
    testId: String,
    enabled: Boolean = true,
) {
    SecureWindow()
    ClearOnStop(onChange)
    PrivateInput {
        LifeOSTextField(
            placeholder = "",
            text = value,
            onTextChange = onChange,
            testId = testId,
            keyboardOptions =
                KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Password),
            accessories = FieldAccessories.None.withoutAutofill(),
            enabled = enabled,
        )
    }
}

/**
 * Secret drafts disappear when the lifecycle owner is stopped.
 */
@Composable
private fun ClearOnStop(onChange: (String) -> Unit) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed only on the lifecycle, so a new onChange lambda does not re-register the
    // observer; reading it through this state still clears via the latest callback.
    val currentOnChange = rememberUpdatedState(onChange)
    // A different lifecycle owner disposes the old observer and registers on the new lifecycle.
    DisposableEffect(lifecycle) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) currentOnChange.value("")
            }
        lifecycle.addObserver(observer)
        // Without removal, the observer would outlive this composition and keep clearing the field
        // after it leaves.
        onDispose { lifecycle.removeObserver(observer) }
    }
}
