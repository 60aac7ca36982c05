package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.NewTopicModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomTopicsModel
import life.lifeos.feature.roomdetails.rules.TopicNameRefusal

/**
 * Composes the create-topic form over the room's [NewTopicModel].
 *
 * The room's topics model is resolved first, and the form's model is built on top of it.
 */
@Composable
public fun NewTopicScreen(route: Route, details: RoomDetailsModel) {
    // Keyed by the room's topics route rather than this screen's route, so the form's model is
    // built over the topics model for that room.
    val topics = rememberRouteModel(RoomTopicsModel.routeOf(details.roomId), "room-topics") { RoomTopicsModel(details) }
    val model =
        rememberRouteModel(route, "new-topic") { NewTopicModel(details, topics) }
    NewTopicForm(model)
}

/**
 * Lays out the create-topic form over the state the [NewTopicModel] publishes.
 */
@Composable
public fun NewTopicForm(model: NewTopicModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val modal = LocalSheetKind.current == SheetKind.Modal
    Column(
        // In a modal sheet the form only fills the width; on a full-screen route it fills the screen.
        modifier = if (modal) Modifier.fillMaxWidth() else Modifier.fillMaxSize(),
    ) {
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = !modal)
                    .verticalScroll(rememberScrollState())
                    .formListColumn()
                    .padding(start = Spacing.step4, top = Spacing.step2, end = Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            NameField(model, state)
            // In a modal the failure shows under the name field; on a full-screen route it shows
            // below the scrolling column instead.
            if (modal) FailureBanner(state)
        }
        if (!modal) {
            FailureBanner(state, Modifier.formListColumn().padding(start = Spacing.step4, top = Spacing.step3, end = Spacing.step4))
        }
        FormSubmitBar(
            primary = ActionBarItem(
                text(StringKeys.conversationTopicsScreenCreate),
                "topics-create-submit",
                { scope.launch { model.submit() } },
            ),
            busy = state.sending,
        )
    }
}

/**
 * Renders the required topic-name field. The hint states the length limit, and gives way to the
 * refusal while the name is refused.
 */
@Composable
private fun NameField(model: NewTopicModel, state: NewTopicModel.State) {
    // One map feeds both the hint and the too-long message, so they always name the same limit.
    // Only the text uses it; whether the name is refused comes from state.refusal.
    val limit = mapOf("limit" to 80)
    val nameHint = text(StringKeys.conversationTopicsScreenNameHint, limit)
    val nameRefusal =
        when (state.refusal) {
            TopicNameRefusal.Required -> text(StringKeys.conversationTopicsScreenNameRequired)
            TopicNameRefusal.TooLong ->
                text(StringKeys.conversationTopicsScreenNameTooLong, limit)
            // No refusal leaves the field without supporting text and lets the hint show.
            null -> null
        }
    LabeledField(
        label = text(StringKeys.conversationTopicsScreenNameLabel),
        // The hint is shown only while the name is not refused.
        hint = nameHint.takeIf { nameRefusal == null },
    ) {
        LifeOSTextField(
            text = state.name,
            onTextChange = model::updateName,
            placeholder = text(StringKeys.conversationTopicsScreenNamePlaceholder),
            testId = "topic-name-input",
            error = nameRefusal,
            enabled = !state.sending,
        )
    }
}

/** Renders the topic creation failure, if any. */
@Composable
private fun FailureBanner(state: NewTopicModel.State, modifier: Modifier = Modifier) {
    // Without a failure nothing is emitted, so the modifier's padding takes no space either.
    val failure = state.failure ?: return
    Banner(
        text = LocalLocalizer.current.message(failure),
        testId = "topics-create-error",
        modifier = modifier,
        tone = BannerTone.Error,
    )
}
