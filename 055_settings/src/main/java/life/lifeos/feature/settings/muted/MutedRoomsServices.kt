package life.lifeos.feature.settings.muted

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.feature.settings.support.SettingsReporter

/** The work scope, the reporter, and the read/write fronts the muted-rooms settings depend on. */
interface MutedRoomsServices {
    val work: CoroutineScope
    val reporter: SettingsReporter
    /**
     * Preferences is the write front and sync the read front the muted-rooms settings depend on.
     */
    val preferences: RoomPreferenceWriter
    val sync: SyncDependencies
}
