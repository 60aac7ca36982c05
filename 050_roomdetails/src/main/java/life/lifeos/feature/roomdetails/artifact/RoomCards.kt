/*
 * Resolves which room a settings card refers to, then builds room-scoped APIs, navigation routes
 * and access state for that room. Every helper goes through roomId, so a card's target can point
 * all of them at another room. known reads access only from the timeline's cached state, while
 * fresh refreshes the timeline first. current uses the cached value when there is one and falls
 * back to fresh otherwise.
 */
package life.lifeos.feature.roomdetails.artifact

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.api.AgentsApi
import life.lifeos.feature.roomdetails.api.RoomMembershipApi
import life.lifeos.feature.roomdetails.api.RoomSettingsApi
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.IntentKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

@StabilityInferred(parameters = 0)
internal class RoomCards(val services: RoomSurfaceServices) {
    val keys = IntentKeys()
    /**
     * A new AgentsApi is built each time this property is read.
     */
    val agents: AgentsApi get() = AgentsApi(services.messenger.client)
    /**
     * The roomId word in the card's target takes precedence, and the card's own roomId is used
     * only when that word is absent.
     */
    fun roomId(card: SettingCard): String = card.target.word(ROOM_ID) ?: card.roomId
    fun section(card: SettingCard, section: RoomDetailsSection): RoomDetailsSectionRoute =
        RoomDetailsSectionRoute(roomId = roomId(card), section = section)
    fun membership(card: SettingCard): RoomMembershipApi = RoomMembershipApi(services.messenger, roomId(card))
    fun settings(card: SettingCard): RoomSettingsApi = RoomSettingsApi(services.messenger, roomId(card))
    fun known(card: SettingCard): RoomAccess? =
        services.timeline(roomId(card)).state.value?.let(RoomDetailsModel::access)
    suspend fun fresh(card: SettingCard): RoomAccess {
        val timeline = services.timeline(roomId(card))
        timeline.refresh()
        // A sync error left by the refresh is rethrown rather than returning possibly stale state.
        timeline.lastSyncError.value?.let { throw it }
        return timeline.state.value?.let(RoomDetailsModel::access)
            ?: throw settingRefusal(UNKNOWN_ROOM)
    }

    suspend fun current(card: SettingCard): RoomAccess = known(card) ?: fresh(card)
    suspend fun refresh(card: SettingCard) {
        services.timeline(roomId(card)).refresh()
    }
    /**
     * With no cached state the title is unknown, so the plain chat section label is returned, and
     * no refresh is started here.
     */
    fun place(card: SettingCard): String {
        val loc = card.localizer
        val title = known(card)?.room?.title
        return if (title == null) loc.text(StringKeys.nativeArtifactsSettingSectionChat)
        else loc.settingPlace(StringKeys.nativeArtifactsSettingSectionChat, title)
    }
    private companion object {
        const val ROOM_ID = "roomId"
        const val UNKNOWN_ROOM = "unknown_room"
    }
}
