/*
 * Adapts the app-wide AppServices container to the RoomListContext interface, so the room list
 * reaches only the collaborators it needs. Nearly every member is a getter that reads its service
 * from AppServices again on each access rather than capturing it at construction; the logger is
 * the one value built once. A few members do a little more: the agent-integration flag checks the
 * current server feature set, the compute context is fixed to Dispatchers.Default, and two methods
 * forward reconnect and toast requests. No state is held beyond the services reference and that
 * logger.
 */
package life.lifeos.feature.roomlist

import java.time.Instant

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ArchiveRowPins
import life.lifeos.core.featurekit.DeferredActions
import life.lifeos.core.featurekit.account.unsentRooms
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.observability.Logger
import life.lifeos.core.realtime.PresenceDirectory
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.FirstFrameSnapshots
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.core.telegram.TelegramSavedChats

/**
 * The room list's binding to the app: [RoomListContext] implemented over
 * [AppServices].
 *
 * The logger is derived with its `room-list` scope.
 */
class AppRoomListContext(private val services: AppServices) : RoomListContext {

    /**
     * Initialised once at construction, so child is called a single time and every log from this
     * context goes through the same scoped logger.
     */
    override val logger: Logger = services.logger.child("room-list")

    override val messenger: MessengerApi get() = services.messenger
    override val api: ApiClient get() = services.api
    override val catalog: RoomCatalog get() = services.rooms
    override val localizer: Localizer get() = services.localizer
    /**
     * Evaluated on every read against the current value of the server feature set, so it reflects
     * feature changes but is only a snapshot; code that needs to react must read it again.
     */
    override val agentIntegrations: Boolean
        get() = services.features.features.value.contains(ServerFeature.AgentIntegrations)
    override val appScope: CoroutineScope get() = services.mainScope

    override suspend fun viewerTenantId(): String? = services.session.viewerTenantId()
    override val navigator: Navigator? get() = services.navigator
    override val accountDefaults: AccountDefaults get() = services.accountDefaults
    override val hub: SyncHub get() = services.sync.hub
    override val sleeper: Sleeper get() = services.sync.sleeper
    override val firstFrame: FirstFrameSnapshots get() = services.sync.firstFrame
    /**
     * Fixed here instead of taken from services, so computation the room list runs on this context
     * is kept off the main scope exposed as appScope.
     */
    override val compute: CoroutineContext get() = Dispatchers.Default
    override val imageCodec: ImageCodec get() = services.imageCodec
    override val presence: PresenceDirectory get() = services.presence
    override val preferences: RoomPreferenceWriter get() = services.roomPreferences
    override val timelines: TimelineDirectory get() = services.timelines
    /**
     * Hands out the sync layer's clock function itself, so the room list's timestamps come from
     * the same source as sync.
     */
    override val now: () -> Instant get() = services.sync.now
    override val aiConsent: AiConsentGate get() = services.aiConsent
    override val alerts: AlertCenter get() = services.alerts
    override val deferred: DeferredActions get() = services.deferredActions
    override val archivePins: ArchiveRowPins get() = services.archivePins
    override val sourceSelection: ChatSourceSelection get() = services.sourceSelection
    override val telegramSaved: TelegramSavedChats get() = services.telegram.savedChat
    /**
     * Calls the unsentRooms extension on AppServices each time the property is read.
     */
    override val unsentRooms: Flow<Set<String>> get() = services.unsentRooms()

    /**
     * Reconnection is delegated entirely to the realtime service.
     */
    override suspend fun refreshConnection() {
        services.realtime.refresh()
    }

    /**
     * Text and kind are passed through unchanged to the app's toast center.
     */
    override fun toast(text: String, kind: ToastCenter.Kind) {
        services.toasts.show(text, kind)
    }
}
