package life.lifeos.core.featurekit.consent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Asks for AI-data consent while the consent state is asking. "Later" answers
 * with a decline. When consent is not being asked it draws nothing.
 */
@Composable
public fun AiConsentDialog(consent: AiConsent) {
    // Collection pauses while the lifecycle is below started.
    val state by consent.state.collectAsStateWithLifecycle()
    // Nothing is drawn unless the state is asking, so the dialog goes away as soon as a new state
    // stops asking.
    if (!state.asking) return

    // Both buttons answer. "Later" records a decline, the same as refusing, so a user who
    // postpones ends up with consent not granted.
    ConfirmDialog(
        DialogText(
            title = text(StringKeys.aiConsentTitle),
            message = aiConsentText(state),
        ),
        confirm = DialogAction(
            title = text(StringKeys.aiConsentAllow),
            testId = "ai-consent-allow",
            onClick = { consent.answer(granted = true) },
        ),
        cancel = DialogAction(
            title = text(StringKeys.aiConsentLater),
            testId = "ai-consent-later",
            onClick = { consent.answer(granted = false) },
        ),
        modifier = Modifier.testTag("ai-consent-dialog"),
    )
}

/**
 * The consent explainer paragraph: the fetched text when present, otherwise
 * the local copy.
 */
@Composable
public fun aiConsentText(state: AiConsentState): String =
    state.text ?: text(StringKeys.aiConsentBody)
