/*
 * Adapts AppServices to MutedRoomsServices by exposing its sync dependencies and room-preference
 * writer, a reporter built from it, and a coroutine scope named for muted-rooms work.
 */
package life.lifeos.feature.settings.muted

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.feature.settings.support.SettingsReporter

/** The composition-root implementation of [MutedRoomsServices]. */
internal class AppMutedRoomsServices(services: AppServices) : MutedRoomsServices {
    override val sync: SyncDependencies = services.sync
    override val preferences: RoomPreferenceWriter = services.roomPreferences
    override val reporter: SettingsReporter = SettingsReporter.of(services)
    /**
     * Each instance asks featureScope for its own scope under the name "settings-muted-rooms".
     */
    override val work: CoroutineScope =
        services.featureScope("settings-muted-rooms")
}
