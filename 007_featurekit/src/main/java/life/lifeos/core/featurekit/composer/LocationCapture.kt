/*
 * Captures one position: it requests access, checks the resulting permission, takes a fix, and
 * turns the fix into a location card through card.
 */
package life.lifeos.core.featurekit.composer

import life.lifeos.core.artifacts.LocationCard
import life.lifeos.core.artifacts.LocationSource
import life.lifeos.core.observability.Logger

/** One capture of the device's position for a location share. */
class LocationCapture(
    private val device: DeviceLocation,
    private val logger: Logger,
) {
    /**
     * Asks for access ([precise] asks for a fine fix too), then takes the current position, or
     * the last known one. Throws a [LocationRefusal] when access is refused or no fix exists.
     */
    suspend fun capture(precise: Boolean): LocationPoint {
        device.access(precise)
        // Precise and approximate access both proceed, Explain maps to Blocked, and Ask maps to
        // Denied.
        when (device.permission()) {
            LocationPermission.Precise, LocationPermission.Approximate -> Unit
            LocationPermission.Explain -> throw LocationRefusal.Blocked
            LocationPermission.Ask -> throw LocationRefusal.Denied
        }
        // A fresh fix is preferred and the last known one stands in; only with neither does
        // capture throw Unavailable.
        val point = device.current() ?: device.lastKnown() ?: throw LocationRefusal.Unavailable
        // A mocked fix is still returned; it is only logged.
        if (point.mocked) logger.warning("location_mocked")
        return point
    }

    companion object {
        /** The card a captured [point] becomes, with the place [label] when one was found. */
        fun card(point: LocationPoint, label: String?): LocationCard = LocationCard(
            latitude = point.latitude,
            longitude = point.longitude,
            accuracy = point.accuracy,
            approximate = point.coarse,
            source = LocationSource.Device,
            label = label,
            capturedAt = point.fixedAt,
        )
    }
}
