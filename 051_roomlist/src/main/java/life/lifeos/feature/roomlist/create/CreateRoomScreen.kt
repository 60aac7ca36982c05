/*
 * Shows the create-room sheet for a route: the screen builds a CreateRoomModel from app services
 * and passes it to a form that renders whatever view state the model emits. The form collects the
 * model's view stream, starts the agent picker for group drafts, loads the user's own name and
 * sends system back to the model. The page stacks a header with step progress, a scrolling body
 * whose content depends on the draft's step and group flag, and a footer that stays in place.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHeader
import life.lifeos.core.designsystem.SheetStep
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.CreateRoomRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.AppRoomListContext

@Composable
fun CreateRoomScreen(route: CreateRoomRoute) {
    val services = LocalAppServices.current
    // The model is remembered against the route under the "create-room" tag, and
    // CreateRoomModel::dispose is handed over as its cleanup.
    val model = rememberRouteModel(route, "create-room", CreateRoomModel::dispose) {
        CreateRoomModel(route.kind, AppRoomListContext(services), services.featureScope("create-room"))
    }
    CreateRoomForm(model)
}

/** Renderable without app services, given a ready [CreateRoomModel]. */
@Composable
fun CreateRoomForm(model: CreateRoomModel) {
    // Both the flow and its seed are remembered per model, so recomposition does not request a new
    // flow, and the first frame shows model.view() instead of waiting for an emission.
    val view by remember(model) { model.views() }.collectAsStateWithLifecycle(remember(model) { model.view() })

    // Group rooms need the agent picker running.
    LaunchedEffect(model) {
        // The group flag is read once, when the effect launches for this model, so a draft that
        // only becomes a group later does not start the picker here.
        if (model.draft.value.isGroup) model.agents.start()
    }
    LaunchedEffect(model) { model.loadOwnName() }

    BackHandler(onBack = model::back)

    CompositionLocalProvider(LocalOnSurface provides true) { CreateRoomPage(model, view) }
}

@Composable
private fun CreateRoomPage(model: CreateRoomModel, view: CreateRoomView) {
    Column(Modifier.fillMaxSize().background(Palette.surface)) {
        val stringTitle = text(view.title)
        SheetHeader(
            title = stringTitle,
            closeLabel = text(StringKeys.commonClose),
            onClose = model::close,
            modifier = Modifier.padding(
                start = Spacing.step2, top = Spacing.step2, end = Spacing.step2,
            ),
            subtitle = if (view.draft.isGroup && view.chosenCount > 0) {
                text(
                    StringKeys.messengerCreateRoomSheetChosen,
                    mapOf("count" to view.chosenCount),
                )
            } else {
                null
            },
            step = SheetStep(view.draft.stepNumber, view.draft.steps.size),
            onBack = model::back,
        )

        // Member picking in a group runs without padding; the other steps are padded.
        val picking = view.draft.isGroup && view.draft.step == CreateRoomStep.Members
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .formColumn()
                .padding(if (picking) PaddingValues() else PaddingValues(Spacing.step4)),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        ) {
            // About is checked first, so it shows for groups too; the Members step of a non-group
            // draft falls through to CreateRoomMembersStep.
            when {
                view.draft.step == CreateRoomStep.About -> CreateRoomAboutStep(model, view)
                picking -> GroupMembersStep(model, view)
                else -> CreateRoomMembersStep(model, view)
            }
            // Problems sit after the step content inside the scrolling column, so they scroll with
            // it.
            CreateRoomProblems(model, view)
        }

        // Outside the scrolling column, so it stays in place.
        CreateRoomFooter(model, view)
    }
}
