package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.ReplyChoiceList
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.SuggestionPlan

/**
 * The tappable option list for a step answer.
 *
 * Renders the shown suggestions as a [ReplyChoiceList], followed by an "own answer" item that
 * opens the free-text composer, with a "Recommended" caption when the step's options recommend.
 */
@Composable
fun StepAnswerOptions(
    plan: SuggestionPlan,
    press: StepPress,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Each click lambda is remembered per press and suggestion, so recompositions hand
    // ReplyChoiceList the same callback until either one changes.
    val items = plan.shown.map { suggestion ->
        SuggestionItem(
            label = suggestion.label,
            testId = "answer-option-${suggestion.id}",
            icon = null,
            perform = remember(press, suggestion) { { press.choose(suggestion) } },
        )
    }

    // The caption is passed only when the plan has options that recommend. Null options or a false
    // flag give null, and no caption is shown.
    ReplyChoiceList(
        items = items,
        modifier = modifier,
        own = SuggestionItem(
            label = text(StringKeys.chatReplySuggestionsOwnAnswer),
            icon = IconName.PENCIL,
            testId = "answer-option-own",
            perform = press.ownAnswer,
        ),
        enabled = enabled,
        recommended = text(StringKeys.chatReplySuggestionsRecommended)
            .takeIf { plan.options?.recommends == true },
    )
}
