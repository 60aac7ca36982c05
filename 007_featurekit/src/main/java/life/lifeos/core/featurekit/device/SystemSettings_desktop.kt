/*
 * Remembers one HostSystemSettings across recompositions, built from the os.name property (empty
 * when unset) and SystemLinks::open.
 */
package life.lifeos.core.featurekit.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.webisland.SystemLinks

@Composable
fun rememberSystemSettings(): SystemSettings = remember {
    HostSystemSettings(
        System.getProperty("os.name").orEmpty(),
        SystemLinks::open,
    )
}
