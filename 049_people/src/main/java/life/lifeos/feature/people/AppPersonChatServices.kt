/*
 * Gives the person chat controls the app's messenger, room preference writer, clock and sleeper,
 * plus a work scope and a logger, both named person-chat. Direct-chat lookup goes to the app
 * services, and any failure propagates to the caller.
 */
package life.lifeos.feature.people

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ensureDirectRoomOrThrow
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.Sleeper

/** Adapts the app-wide dependencies to the People screen's minimal contract. */
class AppPersonChatServices(private val services: AppServices) : PersonChatServices {
    override val messenger: MessengerApi = services.messenger
    override val preferences: RoomPreferenceWriter = services.roomPreferences
    override val logger: Logger = services.logger.child("person-chat")
    /**
     * The feature scope is requested once at construction and kept for this instance's lifetime.
     */
    override val work: CoroutineScope = services.featureScope("person-chat")
    override val now: () -> Instant = services.sync.now
    override val sleeper: Sleeper = services.sync.sleeper

    override suspend fun ensureDirectChat(personId: String): String =
        services.ensureDirectRoomOrThrow(personId)
}
