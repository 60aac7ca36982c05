/*
 * Minimizes or dismisses the active call when ShellLayout decides it no longer fits the current
 * columns and top route, reading the call as lifecycle-aware state and acting from a launched
 * effect.
 */
package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.shell.navigation.CallDeparture
import life.lifeos.core.shell.navigation.ShellColumns
import life.lifeos.core.shell.navigation.ShellLayout

@Composable
fun CallColumnFollower(
    composition: ShellComposition,
    columns: ShellColumns,
) {
    val calls = composition.services.calls
    val call by calls.call.collectAsStateWithLifecycle()
    val departure = ShellLayout.callDeparture(call, columns, composition.navigator.topRoute)
    val callId = call?.callId
    // Keying on callId as well reruns the effect for a new call whose departure matches the
    // previous one's.
    LaunchedEffect(departure, callId) {
        when (departure) {
            CallDeparture.Stay -> Unit
            CallDeparture.Minimize -> calls.minimize()
            CallDeparture.Dismiss -> calls.dismiss()
        }
    }
}
