/*
 * Builds the settings screen for an agent room: an avatar picker when the room is known, a card
 * with the name and description rows, an origin label for main-chat agents, a session-restart
 * section and a delete row. Avatar edits go through a GroupSettingsModel whose draft photo, once
 * it differs from Keep, triggers a save with no save button. The restart flow keeps its dialog
 * state in local Compose state: tapping the row opens a confirmation, and confirming calls the
 * room model's agent control in a coroutine. Success closes the dialog, and failure keeps it open
 * with a localized message.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentOrigin
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.Icon
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.AgentPromptModel
import life.lifeos.feature.roomdetails.model.GroupSettingsModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.GroupSettingsDraft

@Composable
internal fun AgentSettingsHome(model: AgentPromptModel, agent: AgentDetail) {
    val details = model.details
    val room = details.access?.room
    // The photo block is skipped when access or its room is null, so an unresolved room shows only
    // the card and sections below.
    if (room != null) AgentPhoto(details, room)
    SectionCard {
        // The name row appears only when access is present and marks a non-group room; a null
        // access hides it too.
        if (details.access?.isGroup == false) AgentNameRow(model, agent)
        // First non-blank line of the prompt serves as the description.
        val description = agent.prompt.lineSequence()
            .map(remember<(String) -> String> { String::trim })
            .firstOrNull { it.isNotEmpty() }
        MenuRow(
            title = text(StringKeys.conversationAgentSettingsDescriptionLabel),
            testId = "agent-settings-description",
            onClick = remember(details) { { details.open(RoomDetailsSection.AgentDescription) } },
            icon = IconName.MESSAGE_TEXT,
            subtitle = description ?: text(StringKeys.conversationAgentSettingsDescriptionEmpty),
            trailing = { Icon(IconName.CHEVRON_RIGHT) },
        )
    }
    if (agent.origin == AgentOrigin.MainChat) {
        LifeOSText(
            text = text(StringKeys.nativeConversationAgentOriginMainChat),
            style = TextStyle.Label,
            modifier = Modifier.testTag("agent-settings-origin"),
            color = Palette.inkMuted,
        )
    }
    // The restart row is enabled only for the Ready status; every other status shows the
    // unavailable caption instead.
    AgentRestartSection(details, agent.status == AgentStatus.Ready)
    AgentDeleteRow(details, agent)
}

/**
 * Avatar change for the agent room. A photo pick is saved immediately, so no separate save tap is
 * needed.
 */
@Composable
private fun AgentPhoto(details: RoomDetailsModel, room: RoomInfo) {
    // Keyed on the room, so a different room builds a fresh model and draft rather than reusing
    // the old one.
    val photoModel = remember(room) { GroupSettingsModel(details, room) }
    val state by photoModel.state.collectAsStateWithLifecycle()
    // The effect restarts whenever the draft photo changes, so each new pick causes one save; Keep
    // means there is nothing to store.
    LaunchedEffect(photoModel, state.draft.photo) {
        if (state.draft.photo != GroupSettingsDraft.Photo.Keep) photoModel.save()
    }
    GroupPhotoPicker(photoModel, state.draft, room, StringKeys.chatRoomAvatarChange)
    // Save or pick errors from the model appear inline beneath the picker.
    state.failure?.let { InlineStatus(LocalLocalizer.current.describe(it), tone = InlineStatusTone.Error) }
}

/**
 * Restarts the agent's session after a confirmation. Disabled while the agent is not ready; a
 * failed attempt keeps the dialog open and shows the reason.
 */
@Composable
private fun AgentRestartSection(details: RoomDetailsModel, ready: Boolean) {
    // These flags live in composition, so they reset if the section leaves the screen.
    val confirming = remember { mutableStateOf(false) }
    val working = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    SectionHeader(text(StringKeys.conversationAgentSettingsSessionTitle))
    SectionCard {
        MenuRow(
            title = text(StringKeys.conversationAgentSettingsClearLabel),
            testId = "agent-settings-clear",
            onClick = { confirming.value = true },
            icon = IconName.REFRESH,
            subtitle = text(
                if (ready) StringKeys.conversationAgentSettingsClearCaption
                else StringKeys.conversationAgentSettingsClearUnavailable,
            ),
            enabled = ready,
        )
    }
    // The state above is created before this return, so it survives while the dialog is closed;
    // the dialog composes only while confirming is true.
    if (!confirming.value) return
    val restart: () -> Unit = remember(scope, details, localizer) {
        {
            // Set before launching so the confirm button shows busy at once, before the call
            // completes.
            working.value = true
            scope.launch {
                details.controlAgent(RESTART_INTENT)
                    .onSuccess {
                        working.value = false
                        confirming.value = false
                        failure.value = null
                    }
                    .onFailure {
                        // Failure keeps confirming true, so the dialog stays open with the
                        // localized reason and the user can retry.
                        working.value = false
                        failure.value = localizer.message(it)
                    }
            }
        }
    }
    // Cancel clears both confirming and failure, so reopening the dialog never shows a stale
    // error.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.conversationAgentSettingsClearTitle),
            message = text(StringKeys.conversationAgentSettingsClearCaption),
            error = failure.value,
        ),
        confirm = DialogAction(
            title = text(StringKeys.conversationAgentSettingsClearLabel),
            testId = "agent-settings-clear-confirm",
            onClick = restart,
            destructive = true,
            busy = working.value,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "agent-settings-clear-cancel",
            onClick = { confirming.value = false; failure.value = null },
        ),
    )
}

// Intent name sent to core to restart the agent.
private const val RESTART_INTENT = "agent-restart"
