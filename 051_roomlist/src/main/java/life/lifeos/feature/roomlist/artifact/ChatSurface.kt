/*
 * Shows one conversation's mute, pin and folder membership as a settings card that the server
 * applies. head names the card from whatever room title is already loaded, without refreshing.
 * read refreshes the room's timeline, takes the mute and pin flags from its viewer state, and
 * lists the folders that hold the room. lines turns those values into two toggles and a read-only
 * folder line, and write folds the toggle values into one preference change. The card's target
 * supplies the room id when present; otherwise the card's own room id is used.
 */
package life.lifeos.feature.roomlist.artifact

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomMuteChange
import life.lifeos.core.sync.RoomPreferenceChange
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.viewerState
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.roomlist.rules.FolderName

import kotlinx.serialization.json.JsonElement

/**
 * The chat setting — a conversation's notification and organisation surface. It reads
 * the room after a fresh refresh, so the muted and pinned flags shown are the server's,
 * and writes them back through the room preference writer.
 *
 * Muting is written as a mute without end; turning it off clears the mute.
 */
internal class ChatSurface(
    private val context: RoomListContext,
) : SettingSurfaceOwner {
    /**
     * Folder lists are fetched through this API on every read and are not cached here.
     */
    private val folders = RoomListApi(context.api)

    override val surface: String = "chat"

    override val applier: SettingApplier = SettingApplier.Server

    override fun head(card: SettingCard): SettingHeadText {
        val localizer = card.localizer
        val roomId = roomId(card)
        // Prefers the title in the timeline's current state and falls back to the catalog; when
        // both are null, the heading shows only the section name.
        val place =
            context.timelines.timeline(roomId).state.value?.room?.title
                ?: context.catalog.room(roomId)?.title
        return SettingHeadText(
            IconName.MESSAGES,
            localizer.text(StringKeys.nativeArtifactsSettingChatTitle),
            place?.let { localizer.settingPlace(StringKeys.nativeArtifactsSettingSectionChat, it) }
                ?: localizer.text(StringKeys.nativeArtifactsSettingSectionChat),
        )
    }

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val roomId = roomId(card)
        // Either the rethrown sync error or the unknown_room refusal from fresh ends the read, so
        // no flags are shown for a room that failed to refresh.
        val viewer = fresh(roomId).viewerState
        val shelves =
            folders.folders().folders
                .filter { roomId in it.roomIds }
                .map { FolderName.of(it, card.localizer) }
        // A room in folders named Work and Home gives "Work, Home"; a room in no folder gives an
        // empty string, which becomes null here.
        val folder = shelves.joinToString(", ").takeIf { it.isNotEmpty() }
        return settingValues(
            MUTED to viewer.isMuted(context.now()),
            PINNED to viewer.pinned,
            FOLDER to folder,
        )
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val localizer = card.localizer
        return listOf(
            SettingLineSpec.Toggle(
                MUTED,
                SettingLineText(localizer.text(StringKeys.nativeRoomListMuteShort)),
                values.flag(MUTED) == true,
            ),
            SettingLineSpec.Toggle(
                PINNED,
                SettingLineText(localizer.text(StringKeys.messengerRoomPreferencesPin)),
                values.flag(PINNED) == true,
            ),
            SettingLineSpec.Shown(
                FOLDER,
                SettingLineText(localizer.text(StringKeys.nativeRoomListFolderTab)),
                values.word(FOLDER).orEmpty(),
            ),
        )
    }

    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) {
        // Either flag may be absent, and pinned is passed on as given, null included.
        val pinned = values.flag(PINNED)
        val muted = values.flag(MUTED)
        // A write that carries neither flag is refused before any change reaches the writer.
        if (pinned == null && muted == null) throw settingRefusal(INVALID_REQUEST)
        // For example, no muted value keeps the current mute, true mutes with no end, and false
        // clears the mute.
        val mute =
            when (muted) {
                null -> RoomMuteChange.Keep
                true -> RoomMuteChange.For(RoomMuteDuration.Forever)
                false -> RoomMuteChange.TurnOff
            }
        when (
            val outcome =
                context.preferences.change(
                    roomId(card),
                    RoomPreferenceChange(pinned, mute),
                )
        ) {
            is RoomPreferenceWriter.Outcome.Applied -> Unit
            // When the writer reports a change for this room as in flight, the write is refused
            // with room_preferences_in_flight and not retried.
            RoomPreferenceWriter.Outcome.InFlight -> throw settingRefusal(IN_FLIGHT)
            is RoomPreferenceWriter.Outcome.Refused -> throw outcome.error
        }
    }

    override fun route(card: SettingCard): Route = ConversationRoute(roomId(card))

    /**
     * A roomId word in the card's target takes precedence over the card's own room id.
     */
    private fun roomId(card: SettingCard): String = card.target.word(ROOM_ID) ?: card.roomId

    /**
     * The room's info after refreshing its timeline: a sync error is rethrown, and a
     * room the timeline does not know is refused.
     */
    private suspend fun fresh(roomId: String): RoomInfo {
        val timeline = context.timelines.timeline(roomId)
        timeline.refresh()
        // The refresh's sync error is rethrown unchanged, so callers see the original failure.
        timeline.lastSyncError.value?.let { throw it }
        return timeline.state.value?.room ?: throw settingRefusal(UNKNOWN_ROOM)
    }

    private companion object {
        const val ROOM_ID = "roomId"
        const val MUTED = "muted"
        const val PINNED = "pinned"
        const val FOLDER = "folder"
        const val INVALID_REQUEST = "invalid_request"
        const val IN_FLIGHT = "room_preferences_in_flight"
        const val UNKNOWN_ROOM = "unknown_room"
    }
}
