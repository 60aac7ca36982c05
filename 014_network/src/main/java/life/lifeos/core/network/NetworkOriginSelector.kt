/*
 * Chooses the HTTPS origin for a contour from the detected country and origin reachability;
 * fallback marks a non-preferred origin, and failed probes throw a transport error.
 */
package life.lifeos.core.network

class NetworkOriginSelector(private val probe: OriginProbe) {
	suspend fun select(
		contour: Contour,
		restrict: suspend (NetworkSelection) -> Unit = {},
	): NetworkSelection {
		val canonical = "https://${contour.host}"
		// With no regional host, the canonical origin is returned without any probing.
		val regionalHost = contour.regionalHost ?: return NetworkSelection(canonical, null, false)
		val regional = "https://$regionalHost"
		val country = probe.country()

		return when (country) {
			"RU" -> when {
				probe.reachable(regional) -> NetworkSelection(regional, country, false)
				probe.reachable(canonical) -> NetworkSelection(canonical, country, true)
				else -> throw ApiError.Transport(TransportFailure.Unreachable)
			}
			else -> {
				val selected = NetworkSelection(canonical, country, false)
				// Runs before probing, and only for a detected non-RU country.
				if (country != null) restrict(selected)
				when {
					probe.reachable(canonical) -> selected
					// A detected non-RU country never falls back to the regional origin.
					country != null -> throw ApiError.Transport(TransportFailure.Unreachable)
					probe.reachable(regional) -> NetworkSelection(regional, null, true)
					else -> throw ApiError.Transport(TransportFailure.Unreachable)
				}
			}
		}
	}
}
