/*
 * Gives a composable the stored model for a route and role, creating it on first use and reusing
 * it across recompositions.
 */
package life.lifeos.core.featurekit.models

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.Route

@Composable
fun <T : Any> rememberRouteModel(
  route: Route?,
  role: String,
  close: (T) -> Unit = {},
  create: () -> T,
): T {
  val store = LocalAppServices.current.screenModels
  return remember(store, route, role) {
    store.obtain(ModelKey(route, role), close, create)
  }
}
