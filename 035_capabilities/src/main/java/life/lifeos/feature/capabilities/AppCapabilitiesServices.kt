/*
 * Adapts the app-wide AppServices to the CapabilitiesServices contract. It scopes the logger and
 * the screen snapshots to "capabilities" and passes connectors, navigation, strings and app-link
 * opening through.
 */
package life.lifeos.feature.capabilities

import java.net.URI
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

internal class AppCapabilitiesServices(
    private val services: AppServices,
) : CapabilitiesServices {
    override val connectors: ConnectorsApi = services.connectors
    override val logger: Logger = services.logger.child("capabilities")
    override val screens: ScreenSnapshots? = services.screenSnapshots("capabilities")
    /**
     * navigator and localizer are getters, so each read asks services again. connectors, logger
     * and screens are read once, when the object is built.
     */
    override val navigator: Navigator? get() = services.navigator
    override val localizer: Localizer get() = services.localizer

    override fun openAppPath(path: String): Boolean =
        services.ownLinks?.open(URI("https://" + services.contour.host + path)) ?: false
}
