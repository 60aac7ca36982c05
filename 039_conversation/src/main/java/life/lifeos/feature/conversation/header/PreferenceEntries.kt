/*
 * Builds the pin and mute menu items for one conversation during composition. `of` reads the
 * server feature set and asks RoomPreferenceMenu for the pinned and mute-end values. It maps those
 * values to ChatMenuItems whose actions either launch preference calls on the model's scope or
 * hand off to chooseMute.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.RoomPreferenceMenu
import life.lifeos.core.featurekit.muteEndText
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.viewerState
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Pin and mute actions for the conversation menu. Mute is a single action whose duration picker
 * is presented by the caller; an active mute turns it into Unmute with the mute end as subtitle.
 */
internal class PreferenceEntries(
    private val model: ConversationModel,
    private val chooseMute: () -> Unit,
) {
    /**
     * Returns an empty list when room is null. Otherwise it returns the pin item, when there is
     * one, followed by exactly one mute or unmute item.
     */
    @Composable
    fun of(room: RoomInfo?, now: Instant): List<ChatMenuItem> {
        // Collected as lifecycle-aware state, so a change to the server's features recomposes and
        // rebuilds the items.
        val features by model.composer.services.serverFeatures.collectAsStateWithLifecycle()
        // True only when there is a room, the server advertises AgentIntegrations, and
        // PinOrder.integrationChat accepts the room's purpose and external agent.
        val fixedPin = room != null &&
            features.contains(ServerFeature.AgentIntegrations) &&
            PinOrder.integrationChat(room.purpose, room.externalAgent)
        val menu = room?.let {
            RoomPreferenceMenu.of(it.purpose, it.viewerState, now, fixedPin)
        } ?: return emptyList()

        val pinned = menu.pinned
        // A null pinned value produces no pin item, and listOfNotNull drops it. The action sends
        // the negation, so a pinned chat is unpinned and an unpinned one is pinned.
        val pinEntry = pinned?.let {
            ChatMenuItem(
                key = if (it) StringKeys.messengerRoomPreferencesUnpinChat else StringKeys.messengerRoomPreferencesPinChat,
                icon = IconName.PIN,
                testId = "chat-actions-pin",
                run = { model.scope.launch { model.preferences.pin(model.roomId, !it) } },
            )
        }
        val muteEnd = menu.muteEnd
        // A null mute end means no active mute, so the item opens the caller's duration picker
        // instead of changing preferences here.
        return if (muteEnd == null) {
            listOfNotNull(
                pinEntry,
                ChatMenuItem(
                    key = StringKeys.messengerRoomPreferencesMute,
                    icon = IconName.BELL_OFF,
                    testId = "chat-actions-mute",
                    run = chooseMute,
                ),
            )
        } else {
            listOfNotNull(
                pinEntry,
                ChatMenuItem(
                    key = StringKeys.messengerRoomPreferencesUnmute,
                    icon = IconName.BELL,
                    testId = "chat-actions-unmute",
                    note = LocalLocalizer.current.muteEndText(muteEnd,
                        now,
                        rememberTimeFormat(),
                    ),
                    run = { model.scope.launch { model.preferences.unmute(model.roomId) } },
                ),
            )
        }
    }
}
