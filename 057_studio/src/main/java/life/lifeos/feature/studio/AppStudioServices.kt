/*
 * Adapts the shell's AppServices bag to the StudioServices interface the Studio feature depends
 * on. Members declared with an initializer are built or copied once at construction, while those
 * with get() read the bag again on every access and so follow later changes there. Room lookups
 * read the current room list at call time.
 */
package life.lifeos.feature.studio

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MessengerApi

/** App-side [StudioServices]: adapts the shell's [AppServices] bag. */
internal class AppStudioServices(private val services: AppServices) : StudioServices {
    override val api: MediaStudioApi = MediaStudioApi(services.api)
    /**
     * Must stay declared above hints, because property initializers run in declaration order and
     * hints takes this child logger.
     */
    override val logger: Logger = services.logger.child("studio")
    /**
     * A getter, not a stored value, so a navigator set on the bag later is still seen.
     */
    override val navigator: Navigator? get() = services.navigator
    override val localizer: Localizer get() = services.localizer
    override val intents: IntentLedger get() = services.intents
    override val drafts: ComposerDrafts get() = services.drafts
    override val time: TimeEnvironment get() = services.timeEnvironment
    override val messenger: MessengerApi = services.messenger
    override val appScope: CoroutineScope = services.mainScope
    override val hints: HubWatchParts = HubWatchParts(services.sync.hub, services.sync.sleeper, logger, services.mainScope)
    override val media: ArtifactServices = services.artifacts.services
    override val defaults: AccountDefaults = services.accountDefaults
    override val aiConsent: AiConsentGate = services.aiConsent
    /**
     * The snapshot store is keyed "studio"; it may be null.
     */
    override val screens: ScreenSnapshots? = services.screenSnapshots("studio")

    /**
     * Scans the room list's current value and returns the first room with a matching id, or null
     * when none matches.
     */
    override fun roomTitle(roomId: String): String? =
        services.rooms.rooms.value.firstOrNull { it.id == roomId }?.title

    /**
     * Returns the id of the first room whose purpose is Main, or null when there is none.
     */
    override fun catalogMainRoomId(): String? =
        services.rooms.rooms.value.firstOrNull { it.purpose == RoomInfoPurpose.Main }?.id
}
