/*
 * Builds the notifications screen from a route-scoped NotificationsModel and renders its feed.
 * NotificationsScreen remembers the model for the route and role and closes the model's feed when
 * the model is closed. It routes the settings action to a pushed notifications settings route.
 * NotificationsPage collects the feed's state, starts the feed, and draws a titled section with a
 * settings button above the body.
 */
package life.lifeos.feature.notifications.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.BarAction
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.notifications.NotificationsServices
import life.lifeos.feature.notifications.model.NotificationsModel

private const val NOTIFICATIONS_ROLE = "notifications-feed"

@Composable
public fun NotificationsScreen(route: Route, services: NotificationsServices) {
  // The trailing lambda builds the model from services. The close lambda receives that model and
  // closes its feed.
  val model =
    rememberRouteModel(
      route = route,
      role = NOTIFICATIONS_ROLE,
      close = { it.feed.close() },
    ) { NotificationsModel(services) }
  NotificationsPage(model) {
    // The navigator is nullable, so when it is null, tapping the settings action does nothing.
    services.navigator?.show(
      SettingsSectionRoute(section = SettingsSection.Notifications),
      RoutePresentation.Push,
    )
  }
}

@Composable
internal fun NotificationsPage(model: NotificationsModel, openSettings: () -> Unit) {
  val state by model.feed.state.collectAsStateWithLifecycle()
  // Keyed on model, so start runs again only if a different model instance arrives, not on every
  // recomposition.
  LaunchedEffect(model) { model.feed.start() }
  // A modal sheet sizes to its content height; otherwise the page fills the screen.
  val frame =
    if (LocalSheetKind.current == SheetKind.Modal) {
      Modifier.fillMaxWidth()
    } else {
      Modifier.fillMaxSize()
    }
  // Descendants see LocalOnSurface as true, consistent with the Palette.surface background drawn
  // below.
  CompositionLocalProvider(LocalOnSurface provides true) {
    Column(
      frame
        .background(Palette.surface)
    ) {
      SectionRoot(title = text(StringKeys.settingsNotificationsTitle)) {
        BarAction(
          icon = IconName.SETTINGS,
          label = text(StringKeys.nativeNotificationsSettings),
          testId = "notifications-settings",
          onClick = openSettings,
        )
      }
      // The body gets the collected state snapshot plus the model, so it can both render and act.
      NotificationsBody(state, model)
    }
  }
}
