package life.lifeos.core.realtime

import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.RealtimeDeliveryHealth
import life.lifeos.core.contracts.RealtimeDeliveryHealthStatus
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod

/**
 * The probe. Reads `GET /realtime/health`. A pure function of the client: it does not write cursor
 * state or invalidate anything; the [DeliveryMonitor] reacts to the returned verdict.
 */
object DeliveryProbe {
    /** Returns null when sign-in is required; otherwise healthy, delayed, or unknown on any other failure. */
    suspend fun check(api: ApiClient): DeliveryStatus? {
        // Null leaves the monitor's current verdict in place.
        return try {
            val health = api.send(
                Endpoint(HTTPMethod.Get, "/realtime/health", RealtimeDeliveryHealth.serializer(), emptyList()),
            )
            when (health.status) {
                RealtimeDeliveryHealthStatus.Healthy -> DeliveryStatus.Healthy

                // any non-healthy verdict counts as delayed
                else -> DeliveryStatus.Delayed
            }
        } catch (e: CancellationException) {
            // Rethrow cancellation, so a cancelled probe is never reported as Unknown.
            throw e
        } catch (e: Exception) {
            // sign-in-required gives no verdict; every other failure is unknown
            if (ApiError.wrap(e) == ApiError.SignInRequired) null else DeliveryStatus.Unknown
        }
    }
}
