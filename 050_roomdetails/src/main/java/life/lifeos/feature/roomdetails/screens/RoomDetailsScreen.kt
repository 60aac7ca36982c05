package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.roomdetails.model.AppRoomDetailsServices
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess
import life.lifeos.feature.roomdetails.rules.RoomExitQuestion

/** Room details flows: one screen per section, shown in a frame. */
@Composable
fun RoomDetailsScreen(route: Route, roomId: String, section: RoomDetailsSection,) {
    val services = LocalAppServices.current
    val model =
        rememberRouteModel(route, "room-details") {
            RoomDetailsModel(roomId, AppRoomDetailsServices(services))
        }
    val phase by model.timeline.phase.collectAsStateWithLifecycle()
    val failure by model.failure.collectAsStateWithLifecycle()
    // Keyed on the model, so loading starts once per model instance. The retry actions call load
    // again through the screen's coroutine scope.
    LaunchedEffect(model) { model.load() }
    // The room ended under us (left, removed, or deleted by someone
    // else): leave it.
    LaunchedEffect(phase) {
        // This effect reruns on every phase change, but only the Lost phase acts.
        if (phase == RoomTimeline.Phase.Lost) model.leaveRoom()
    }
    // Plays the error haptic when the failure value changes.
    HapticOnChange(Haptic.Error, failure)
    val frame =
        if (LocalSheetKind.current == SheetKind.Modal) {
            Modifier.fillMaxWidth()
        } else {
            Modifier.fillMaxSize()
        }
    // Room details text is drawn on a surface wherever it is presented.
    CompositionLocalProvider(LocalOnSurface provides true,) {
        DetailsPage(model, SectionTarget(route, section), frame,)
    }
}

/** Routing frame: screen chrome, failure surfacing, and section dispatch. */
@Composable
private fun DetailsPage(model: RoomDetailsModel, target: SectionTarget, frame: Modifier,) {
    val section = target.section
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val phase by model.timeline.phase.collectAsStateWithLifecycle()
    val failure by model.failure.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()

    // Null until the timeline has produced a state. Every room-dependent value below stays null or
    // empty until then.
    val room = state?.let { RoomDetailsModel.access(it) }
    // A broken connection shows the offline notice; any other load
    // failure shows its message with a retry.
    val loadFailure = model.loadFailure(state, phase,)
    val inSheet = LocalSheetKind.current == SheetKind.Modal

    Column(
        modifier =
            frame
                .background(Palette.surface,)
                .imePadding()
                .testTag("room-details",),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Title from the fetched room once the room has loaded; before
        // then the header title stays empty. Info names the group's
        // membership; deeper sections title the room.
        val title = room?.let { localizer.title(section, it) }.orEmpty()
        // Null while the room is loading, so the header shows no subtitle.
        val caption = room?.let { if (section == RoomDetailsSection.Info) localizer.membersLine(it) else it.room.title }
        ScreenHeader(title, subtitle = caption,)

        // A modal sheet takes the content height; otherwise the pane fills the rest.
        Box(Modifier.weight(1f, !inSheet,), contentAlignment = Alignment.TopStart,) {
            // Order matters: a loaded room wins over any load failure, and a connection failure is
            // checked before the general failure branch, because both branches match a non-null
            // failure.
            when {
                room != null -> SectionContent(target, model, room,)
                loadFailure?.isConnectionFailure() == true ->
                    OfflineNotice(
                        "room-details-offline",
                        { scope.launch { model.load() } },
                    )
                loadFailure != null ->
                    EmptyState(
                        IconName.ALERT,
                        localizer.message(loadFailure),
                        "room-details-retry",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = { scope.launch { model.load() } },
                    )
                else -> LoadingState(text(StringKeys.commonLoading),)
            }
        }

        // This banner is separate from the load failure above. It appears under the section
        // content even while the room is shown, and closing it calls dismissFailure.
        failure?.let { failure ->
            Banner(
                localizer.message(failure),
                "room-details-error",
                modifier = Modifier.padding(Spacing.step4,),
                tone = BannerTone.Error,
                action =
                    BannerAction(
                        text(StringKeys.commonClose),
                        "room-details-error-action",
                        onClick = model::dismissFailure,
                    ),
            )
        }
    }
}

/** Dispatch one section to its screen. A room with no exit question for the section falls to [RoomInfoScreen]. */
@Composable
private fun SectionContent(target: SectionTarget, model: RoomDetailsModel, room: RoomAccess,) {
    val route = target.route
    val section = target.section
    when (section) {
        RoomDetailsSection.Info -> RoomInfoScreen(model, room,)
        RoomDetailsSection.Participants -> ParticipantsScreen(model, room,)
        RoomDetailsSection.Invite -> InviteScreen(route, model, room,)
        RoomDetailsSection.Topics -> TopicsScreen(model, room,)
        // This section and NativePrompt are built from the route and model alone, without the
        // loaded room.
        RoomDetailsSection.NewTopic -> NewTopicScreen(route, model,)
        RoomDetailsSection.Description -> DescriptionScreen(model, room,)
        RoomDetailsSection.Settings -> GroupSettingsScreen(route, model, room,)

        RoomDetailsSection.Agent -> AgentSettingsScreen(route, model, room,)

        // Same screen as the Agent section, with the instructions shown.
        RoomDetailsSection.AgentDescription ->
            AgentSettingsScreen(route, model, room, description = true,)
        RoomDetailsSection.NativePrompt -> NativePromptScreen(route, model,)
        RoomDetailsSection.Delete, RoomDetailsSection.Leave ->
            when (val question = RoomExitQuestion.of(section, room,)) {
                // No exit question for this room: show the room itself.
                null -> RoomInfoScreen(model, room,)

                // An owner leaving the room gets its own screen.
                RoomExitQuestion.LeaveOwned -> OwnerLeaveScreen(model, room,)

                // Every other exit question is asked on the shared exit screen.
                else -> RoomExitScreen(model, question, room,)
            }
    }
}
