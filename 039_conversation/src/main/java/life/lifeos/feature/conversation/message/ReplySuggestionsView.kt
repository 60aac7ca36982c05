package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.SuggestionRow
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.feature.conversation.composer.sendSuggestion
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.ReplySuggestions
import life.lifeos.feature.conversation.logic.ShownSuggestion
import life.lifeos.feature.conversation.logic.SuggestionMove
import life.lifeos.feature.conversation.model.ConversationModel

@Composable
fun ReplySuggestionsView(
    placement: MessagePlacement,
    model: ConversationModel,
) {
    val services = LocalAppServices.current
    val presenter = services.artifacts.services.presenter
    val message = placement.message

    // Re-planned when the message, the share capability or the published set changes.
    val published = rememberPublishedSites(message, model.roomId)
    val plan = remember(message, presenter.canShare, published) {
        ReplySuggestions.plan(message, presenter.canShare) { it in published }
    }

    // Log every suggestion the plan hid, with its reason.
    LaunchedEffect(message.id, plan.hidden) {
        plan.hidden.forEach { (id, cause) -> services.logger.warning(
            "reply_suggestion_hidden",
            mapOf("message" to message.id, "suggestion" to id, "reason" to cause))
        }
    }

    val spent by model.spentSuggestions.spent.collectAsStateWithLifecycle()

    // The row is dropped when the plan shows nothing. While nothing has been spent it always
    // appears; once any set is spent, spentSuggestions decides whether this message and plan still
    // show.
    if (plan.shown.isEmpty() || (spent.isNotEmpty() && !model.spentSuggestions.shows(message.id, plan))) return

    val status by model.composer.status.collectAsStateWithLifecycle()

    // The id whose reply chip was just tapped, scoped to this message.
    var tapped by remember(message.id) { mutableStateOf<String?>(null) }
    // The id of the suggestion the runner is currently acting on.
    var acting by remember(message.id) { mutableStateOf<String?>(null) }
    // The artifact whose publish prompt is open.
    var publishing by remember(message.id) { mutableStateOf<RoomArtifact?>(null) }
    val scope = rememberCoroutineScope()
    // Rebuilt on every recomposition, but its scope is remembered, so work started by run outlives
    // recomposition and is cancelled when this view leaves composition.
    val runner = SuggestionRunner(model, services, scope)

    val press: (ShownSuggestion) -> Unit = { shown ->
        when (val move = shown.move) {
            is SuggestionMove.PublishSite ->
                publishing = move.artifact
            is SuggestionMove.Reply -> {
                val sent = model.composer.sendSuggestion(move.text, message.author.id)
                // Only a send that went through records the tapped chip and spends the set, so a
                // rejected send leaves every chip usable.
                if (sent) {
                    tapped = shown.id
                    model.spentSuggestions.pressed(message.id, plan)
                }
            }
            else -> {
                // The set is marked spent before the runner starts.
                model.spentSuggestions.pressed(message.id, plan)
                // The runner reports the id it is acting on through this callback, which drives
                // the disabled chip below.
                runner.run(message, shown) { acting = it }
            }
        }
    }

    // Indents the row by the avatar width plus one spacing step when the placement reserves avatar
    // space.
    val rowModifier = if (placement.reservesAvatar) {
        Modifier.padding(start = LayoutMetrics.chatSenderAvatar + Spacing.step2)
    } else {
        Modifier
    }

    // Step answers are disabled while the composer is sending.
    if (plan.options != null) {
        // Step answers take the place of the chip row.
        StepAnswerOptions(
            plan,
            StepPress(press, model.composer::focusField),
            rowModifier,
            !status.sending,
        )
    } else {
        val rowItems = plan.shown.map { shown ->
            SuggestionItem(
                label = shown.label,
                testId = "suggestion-${shown.id}",
                icon = shown.icon,
                perform = { press(shown) },
            )
        }
        // The acting chip, or the tapped one while a send is in flight, is disabled.
        val disabledTag = (acting ?: tapped?.takeIf { status.sending })?.let { "suggestion-$it" }
        SuggestionRow(
            items = rowItems,
            modifier = rowModifier,
            busy = disabledTag,
        )
    }

    // Publish prompt for the chosen site artifact.
    publishing?.let { artifact ->
        SitePublishPrompt(
            origin = ArtifactViewing(artifact, model.roomId, message.id),
            onDone = { publishing = null },
        )
    }
}
