package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowChevron
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.featurekit.agents.AgentDeletionTarget
import life.lifeos.core.featurekit.agents.DeleteAgentSheet
import life.lifeos.core.featurekit.agents.rememberAgentDeletion
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.messageKey
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.roomdetails.model.AgentPromptModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * Settings screen for the room's AI agent.
 *
 * Checks, in order: no agent member →
 * [StringKeys.conversationAgentSettingsNoAgent]; agent present but
 * `canEditAgentPrompt != true` → [StringKeys.conversationAgentSettingsOwnerOnly];
 * otherwise the prompt form over [AgentPromptModel]. [description] decides
 * whether the prompt editor or the settings home is shown.
 */
@Composable
public fun AgentSettingsScreen(
    route: Route,
    details: RoomDetailsModel,
    access: RoomAccess,
    description: Boolean = false,
) {
    // Only the first agent member is used. If the room lists more than one, the others never reach
    // this screen.
    val agent = access.members.firstOrNull { it.kind == RoomMemberKind.Agent }
    when {
        agent == null -> AgentNotice(StringKeys.conversationAgentSettingsNoAgent)
        // A null flag counts as not editable, so a room that hasn't reported the permission shows
        // the owner-only notice.
        access.room.canEditAgentPrompt != true ->
            AgentNotice(StringKeys.conversationAgentSettingsOwnerOnly)
        else -> AgentPromptForm(route, details, AgentScreen(agent.id, description))
    }
}

/** An informational [InfoNote] paragraph filling the pane, aligned to the top. */
@Composable
private fun AgentNotice(key: StringKey) {
    // `fillMaxSize` claims the whole pane, and `wrapContentHeight(Top)` then pins the note to the
    // top instead of centring it.
    InfoNote(
        text = text(key),
        modifier = Modifier.fillMaxSize().wrapContentHeight(Alignment.Top).formColumn().padding(Spacing.step4),
    )
}

/**
 * Hosts the prompt model for one agent and picks between notices, loading, the prompt editor and
 * the settings home from the model's state.
 */
@Composable
private fun AgentPromptForm(
    route: Route,
    details: RoomDetailsModel,
    screen: AgentScreen,
) {
    val agentId = screen.agentId
    // Keyed by agent id so the same agent's settings reuse one prompt model.
    val model =
        rememberRouteModel(route, "agent-prompt:$agentId") { AgentPromptModel(details, agentId) }
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val modelState by model.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()

    // Mounted only once the agent member and `canEditAgentPrompt == true` are
    // established (see [AgentSettingsScreen]), so this is always the editable mount.
    LaunchedEffect(model) { model.follow() }
    val loadFailure = modelState.draft.loadFailure
    val agent = modelState.agent
    // The description variant offers the prompt save as the form's primary action.
    val titlebarSave =
        PromptSave(
                title = text(if (modelState.draft.saving) StringKeys.conversationAgentSettingsSaving else StringKeys.conversationAgentSettingsSave),
                testId = "agent-settings-save",
        ) { scope.launch { model.save() } }
    // `primary` is null until an agent has loaded and only the description variant is shown, so
    // the settings home never gets a titlebar save.
    PromptForm(
        draft = modelState.draft,
        save =
            titlebarSave.takeIf { agent != null && screen.description },
    ) {
        // Branch order matters. Connection failures must be checked before the generic retry, and
        // both must come before the `agent == null` loading case, or a failed load would spin
        // forever.
        when {
            // Load failed and there is no agent to render: an offline notice
            // for connection failures, otherwise an inline retry.
            loadFailure != null && agent == null && loadFailure.isConnectionFailure ->
                OfflineNotice(
                    testId = "agent-settings-offline",
                    retry = { scope.launch { model.load() } },
                )

            // Reached only for failures that aren't connection failures, with nothing cached to
            // show.
            loadFailure != null && agent == null ->
                RetryNote(
                    text = localizer.message(loadFailure),
                    actionTitle = text(StringKeys.commonRetry),
                    testId = "agent-settings-retry",
                    onRetry = { scope.launch { model.load() } },
                )

            agent == null ->
                // Still loading.
                InlineStatus(
                    text = text(StringKeys.conversationAgentSettingsLoading),
                    tone = InlineStatusTone.Loading,
                )

            else -> {
                // A failed refresh over cached state is flagged as stale.
                if (loadFailure != null) {
                    // The banner sits above the cached agent so the user can still edit while
                    // seeing that the data may be out of date.
                    SnapshotNoticeBanner(
                        SnapshotNotice(loadFailure, modelState.savedAt, localizer.message(loadFailure)),
                        testId = "agent-settings-stale",
                        retry = { scope.launch { model.load() } },
                    )
                }
                // The same form body serves both variants; only the inner content switches.
                if (screen.description) {
                    AgentPromptFields(model, agent)
                } else {
                    AgentSettingsHome(model, agent)
                }
            }
        }
    }
}

/**
 * The prompt editor body: the prompt label and caption, the field, its hint and
 * the [PromptSaveStatus] caption (its save action lives on [AgentPromptForm]).
 */
@Composable
private fun AgentPromptFields(
    model: AgentPromptModel,
    agent: AgentDetail,
) {
    val modelState by model.state.collectAsStateWithLifecycle()
    val draft = modelState.draft

    FieldLabel(
        title = text(StringKeys.conversationAgentSettingsPromptLabel),
        caption = text(StringKeys.conversationAgentSettingsPromptCaption),
    )
    // The label is passed again here even though [FieldLabel] shows it, because it is the editor's
    // own label.
    LifeOSTextEditor(
        placeholder = text(StringKeys.conversationAgentSettingsPromptLabel),
        text = draft.prompt,
        // Edits are ignored while a save is in flight.
        onTextChange = { if (!draft.saving) model.edit(it) },
        testId = "agent-settings-prompt",
        error = draft.shownProblem?.let { text(it.messageKey) },
        lines = PROMPT_LINES,
    )
    InfoNote(text = text(StringKeys.conversationAgentSettingsPromptHint))

    // Saved status and save-failure alert.
    PromptSaveStatus(
        draft = draft,
        savedText = text(StringKeys.conversationAgentSettingsSaved),
        testPrefix = "agent-settings",
    )
}

/**
 * The destructive agent-removal row, rendered only when the room access offers
 * agent deletion. Tapping it opens [DeleteAgentSheet].
 */
@Composable
public fun AgentDeleteRow(
    details: RoomDetailsModel,
    agent: AgentDetail,
) {
    val access = details.access
    // A missing access object or a null flag hides the row entirely.
    if (access?.offersAgentDeletion != true) return

    // Held in composition, so the open sheet is forgotten if this row leaves the screen.
    var deleting by remember { mutableStateOf(false) }

    SectionCard {
        ListRow(
            title = text(StringKeys.agentsDeleteOpen),
            testId = "agent-settings-delete",
            onClick = { deleting = true },
            leading = RowLeading.Icon(IconName.TRASH),
            tone = RowTone.Danger,
        )
    }

    if (deleting) {
        // Remembered inside the `if`, so each opening of the sheet starts a fresh deletion state,
        // and dismissing the sheet discards it.
        val deletion = rememberAgentDeletion(AgentDeletionTarget(agent.id, agent.name), details.agentDeletion)
        DeleteAgentSheet(
            model = deletion,
            // Once the agent is removed, leave the room.
            onDeleted = { details.leaveRoom() },
            onDismiss = { deleting = false },
        )
    }
}

/** The agent-name row; tapping it opens [AgentRenameSheet]. */
@Composable
public fun AgentNameRow(
    model: AgentPromptModel,
    agent: AgentDetail,
) {
    // Holds whether the rename sheet is open. The flag is reset only by the sheet's dismiss
    // callback.
    var renaming by remember { mutableStateOf(false) }
    MenuRow(
        title = text(StringKeys.conversationAgentSettingsNameLabel),
        testId = "agent-settings-name",
        onClick = { renaming = true },
        icon = IconName.USER_BOT,
        subtitle = agent.name,
    ) {
        RowChevron()
    }
    if (renaming) {
        AgentRenameSheet(
            owner = model,
            agent = agent,
            onDismiss = { renaming = false },
        )
    }
}

/** The visible line range of the prompt editor. */
val PROMPT_LINES = 6..16
