/*
 * Supplies an ExternalBrowser that hands each link to SystemLinks.open, kept across
 * recompositions.
 */
package life.lifeos.core.featurekit.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.webisland.SystemLinks

@Composable
fun rememberExternalBrowser(): ExternalBrowser = remember { ExternalBrowser(SystemLinks::open) }
