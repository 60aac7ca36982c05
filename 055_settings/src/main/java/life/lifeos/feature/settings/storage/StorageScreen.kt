/*
 * Builds the storage settings screen: StorageScreen gets a per-route StorageModel from app
 * services, starts a count, then hands off to StoragePage. StoragePage collects the model's flows,
 * gives all five sections one shared actions object, and shows a clear dialog while the state
 * holds an asked scope.
 */
package life.lifeos.feature.settings.storage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.storage.deviceStorage
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.SettingsPage
import life.lifeos.feature.settings.support.SettingsReporter

@Composable
fun StorageScreen(route: Route) {
  val services = LocalAppServices.current
  val model = rememberRouteModel(route, "storage") {
    StorageModel(services.deviceStorage(), services.caches, SettingsReporter.of(services))
  }
  // Keyed on model, so the count runs again only when a different model instance is remembered,
  // not on each recomposition.
  LaunchedEffect(model) { model.count() }
  StoragePage(model, services.mainScope)
}

/** The storage settings page over a given model; async actions run on [scope]. */
@Composable
internal fun StoragePage(model: StorageModel, scope: CoroutineScope) {
  val state by model.state.collectAsStateWithLifecycle()
  val limit by model.limit.collectAsStateWithLifecycle()
  val retention by model.retention.collectAsStateWithLifecycle()
  // Retry and confirm run their model calls in coroutines launched on scope, while ask, keep and
  // limit are invoked directly as method references.
  val actions = StorageActions(
    ask = model::ask,
    retry = { scope.launch { model.count() } },
    keep = model::keep,
    limit = model::changeLimit,
  )

  SettingsPage(title = text(StringKeys.nativeSettingsStorageTitle)) {
    UsageSection(state.usage, actions)
    ClearSection(actions)
    KeepMediaSection(retention, actions)
    CacheLimitSection(limit, actions)
    HistorySection(state.usage, actions)
  }

  // The dialog shows only while state.asked is non-null, and busy is read from the same state
  // snapshot.
  state.asked?.let { asked ->
    StorageClearDialog(
      scope = asked,
      busy = state.busy,
      confirm = { scope.launch { model.confirm() } },
      cancel = model::cancel,
    )
  }
}
