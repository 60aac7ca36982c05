/*
 * Renders a room's group details inside a pull-to-refresh scroll column, sized to content in a
 * modal sheet and to the full screen otherwise. Navigation calls go through the room details
 * model, and access rules decide which callbacks are null. A saved flag opens the agent
 * publication sheet, which the two agent models feed.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomMaterialsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupAgentsModel
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * Displays the shared group facts that open participant, materials, invite and settings destinations.
 */
@Composable
fun GroupInfoScreen(model: RoomDetailsModel, access: RoomAccess) {
    // This surface owns the agent publication command itself.
    val agents = remember(model) { GroupAgentsModel(model) }
    // Both agent models are keyed on the room model, so a new model rebuilds them and restarts the
    // effect below.
    val external = remember(model) { GroupExternalAgentsModel(model) }
    val agentList by agents.state.collectAsStateWithLifecycle()
    // Saveable, so an open publication sheet stays open across configuration changes.
    var adding by rememberSaveable { mutableStateOf(false) }
    // follow runs in a coroutine that is cancelled when the screen leaves composition or the
    // agents instance changes.
    LaunchedEffect(agents) { agents.follow() }
    // A null, empty or whitespace-only description falls back to the localized placeholder text.
    val description = access.room.description?.takeIf(String::isNotBlank)
        ?: text(StringKeys.conversationRoomInfoNoDescription)
    val isSheet = LocalSheetKind.current == SheetKind.Modal
    // In a modal sheet, filling only the width lets the sheet wrap its content height.
    val centering = if (isSheet) Modifier.fillMaxWidth() else Modifier.fillMaxSize()

    RefreshableBox(model.timeline::refresh, centering) {
        Column(centering.verticalScroll(rememberScrollState()).formListColumn()) {
            // Actions the access rules forbid get null instead of a callback, including the
            // settings action.
            GroupInfoSection(
                GroupInfoCalls(
                    onParticipants = { model.open(RoomDetailsSection.Participants) },
                    onMaterials = { model.services.open(RoomMaterialsRoute(model.roomId)) },
                    onAddMember = if (access.offersInvite) { { model.open(RoomDetailsSection.Invite) } } else null,
                    onAddAgent = if (agentList.canAdd(access)) { { adding = true } } else null,
                ),
                description,
                { model.open(RoomDetailsSection.Settings) }.takeIf { access.canManageSettings },
            )
            // The exit section appears only for users who cannot manage settings.
            if (!access.canManageSettings) RoomExitSection(model, access)
        }
    }
    // The dismiss callback clears the flag, which removes the sheet.
    if (adding) AgentPublicationSheet(agents, external) { adding = false }
}
