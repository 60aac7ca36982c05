package life.lifeos.feature.capabilities

import androidx.compose.runtime.Composable
import life.lifeos.core.navigation.SitesRoute
import life.lifeos.feature.capabilities.sites.SitesScreen

/**
 * Content of the Sites drill-in route registered by the capabilities feature module.
 */
internal val sitesRouteContent: @Composable (SitesRoute) -> Unit = {
    SitesScreen()
}
