package life.lifeos.core.callmedia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.observability.Logger

/**
 * No-op gate for the desktop client.
 *
 * Desktop has no runtime permission prompt here, so the gate "grants" immediately and
 * invokes the action right away.
 */
@Composable
public fun rememberCallPermissionGate(logger: Logger): CallPermissionGate = remember {
    // remember has no keys, so one gate is kept per call site; both request arguments are ignored
    // and the action runs immediately, every time.
    CallPermissionGate { _, _, action -> action() }
}
