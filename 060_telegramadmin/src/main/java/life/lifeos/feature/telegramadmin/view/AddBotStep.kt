/*
 * Shows a full-screen step where the user types a bot name and submits it through the group
 * model's bot object. The composable reads the bot's state for name, busy and failure. It starts
 * the bot once per bot instance and forwards each keystroke to it. It calls done only after a
 * successful submit, launched from a scope tied to this composition.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel

/** Create-card: prompts for the bot name. */
@Composable
fun AddBotStep(model: GroupModel, done: () -> Unit) {
    // With no bot on the model, nothing is drawn and this step never calls done.
    val bot = model.bot ?: return
    val state by bot.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on bot, so start runs again only when a different bot instance arrives, not on every
    // recomposition.
    LaunchedEffect(bot) { bot.start() }

    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        StepHeader(text(StringKeys.telegramAddBotTitle), done)

        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LabeledField(
                text(StringKeys.telegramAddBotField),
                hint = text(StringKeys.telegramAddBotHint),
            ) {
                // The field is disabled while busy, so the name cannot change mid-submit, and the
                // bot's failure is shown as the field's error.
                LifeOSTextField(
                    placeholder = text(StringKeys.telegramAddBotField),
                    text = state.name, onTextChange = bot::name,
                    testId = "telegram-add-bot-field",
                    error = state.failure,
                    enabled = !state.busy,
                )
            }
        }
        // Stays disabled for blank names, so a whitespace-only name like "  " cannot be submitted.
        FormSubmitBar(
            primary = ActionBarItem(text(StringKeys.telegramAddBotAdd), "telegram-add-bot-submit") {
                // A false result leaves the step open. If the step leaves composition first, the
                // scope cancels this coroutine and done is skipped.
                scope.launch { if (bot.submit()) done() }
            },
            busy = state.busy,
            enabled = state.name.isNotBlank(),
        )
    }
}
