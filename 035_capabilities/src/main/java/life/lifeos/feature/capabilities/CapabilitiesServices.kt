/*
 * Lists what the Capabilities feature needs from the app. By default, screens is null and
 * openAppPath returns false. failed turns any error into an ApiError.
 */
package life.lifeos.feature.capabilities

import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

@Suppress("TooManyFunctions")
public interface CapabilitiesServices {
    public val connectors: ConnectorsApi
    public val logger: Logger
    public val navigator: Navigator?
    public val localizer: Localizer
    public val screens: ScreenSnapshots? get() = null

    public fun openAppPath(path: String): Boolean = false

    /**
     * A cancellation is wrapped but not logged. Any other failure logs the event with only its
     * reason.
     */
    public fun failed(
        event: String,
        error: Throwable,
    ): ApiError = ApiError.wrap(error).also { failure ->
        if (!failure.isCancellation) logger.warning(event, mapOf("reason" to failure.logReason))
    }
}
