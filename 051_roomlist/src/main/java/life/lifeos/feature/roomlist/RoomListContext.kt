/*
 * Gathers every host service the room list uses into one interface, extending RoomDepartureContext
 * and restating several of its members. A few members have defaults, so a host implements only the
 * rest.
 */
package life.lifeos.feature.roomlist

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ArchiveRowPins
import life.lifeos.core.featurekit.DeferredActions
import life.lifeos.core.featurekit.RoomDepartureContext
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

/** Everything the feature needs from the host, in one injectable bag. */
interface RoomListContext : RoomDepartureContext {
    override val messenger: MessengerApi
    val api: ApiClient
    override val catalog: RoomCatalog
    override val localizer: Localizer
    override val logger: Logger
    /**
     * Nullable, so callers must cope with having no navigator.
     */
    override val navigator: Navigator?
    val accountDefaults: AccountDefaults
    val hub: SyncHub
    val sleeper: Sleeper
    val imageCodec: ImageCodec
    val presence: PresenceDirectory
    val preferences: RoomPreferenceWriter
    override val timelines: TimelineDirectory
    /**
     * The clock is read through this function rather than a stored instant, so each call yields a
     * fresh time from the host.
     */
    val now: () -> Instant
    val aiConsent: AiConsentGate
    val alerts: AlertCenter
    override val deferred: DeferredActions
    val archivePins: ArchiveRowPins
    /**
     * By default this emits one empty set, so no room counts as unsent unless the host overrides
     * it.
     */
    val unsentRooms: Flow<Set<String>> get() = flowOf(emptySet())

    /**
     * Off unless the host overrides it.
     */
    val agentIntegrations: Boolean get() = false

    /** Where blocking cache work runs; by default the caller's own context. */
    val compute: CoroutineContext get() = EmptyCoroutineContext

    /** The viewer's tenant, or null when there is none. */
    override suspend fun viewerTenantId(): String?

    suspend fun refreshConnection()

    /**
     * Without an explicit kind, the toast is an Info one.
     */
    fun toast(text: String, kind: ToastCenter.Kind = ToastCenter.Kind.Info)

    val sourceSelection: ChatSourceSelection

    val firstFrame: FirstFrameSnapshots

    /** Scope that outlives the room list. */
    val appScope: CoroutineScope

    val telegramSaved: TelegramSavedChats
}
