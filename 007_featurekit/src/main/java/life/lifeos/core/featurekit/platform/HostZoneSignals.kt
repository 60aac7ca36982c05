package life.lifeos.core.featurekit.platform

import java.time.ZoneId
import java.util.TimeZone

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Watches the host zone by re-detecting it every [period] and emitting whenever it differs from
 * the last value. Emits nothing while the zone is stable. [redetect] is injectable so the zone
 * lookup can be replaced.
 */
internal class HostZoneSignals(
    private val redetect: () -> ZoneId = ::redetectHostZone,
    private val period: Duration = 1.minutes,
) {
    fun changes(): Flow<Unit> = flow {
        // The first lookup is only a baseline and is never emitted. A change is emitted only if it
        // differs from the last zone seen.
        var known = redetect()
        while (true) {
            // Waiting comes before each check, so a change is reported within about one period of
            // the switch.
            delay(period)
            val current = redetect()
            if (current != known) {
                known = current
                emit(Unit)
            }
        }
    }

    internal companion object {
        private const val ZONE_PROPERTY = "user.timezone"

        /**
         * Whether `user.timezone` is set to a non-blank value, i.e. the zone was pinned at launch.
         */
        fun pinnedAtLaunch(): Boolean = !System.getProperty(ZONE_PROPERTY).isNullOrBlank()

        /**
         * Re-resolves the host zone, clearing `user.timezone` and the cached default zone first so
         * the lookup cannot echo a stale value instead of reading the current OS one.
         */
        fun redetectHostZone(): ZoneId = synchronized(TimeZone::class.java) {
            // Once this runs, pinnedAtLaunch() returns false, so check that first.
            System.clearProperty(ZONE_PROPERTY)
            // Dropping the cached default makes systemDefault() resolve the zone again instead of
            // returning the earlier result.
            TimeZone.setDefault(null)
            ZoneId.systemDefault()
        }
    }
}
