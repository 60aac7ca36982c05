/*
 * Renders the form for creating a channel: a required name field, an optional about field and a
 * submit bar. Values are read from NewChatState and every edit or tap goes to NewChatModel. Fields
 * show state.title and state.about, edits call model.title and model.about, and the bar calls
 * model.createChannel. While state.busy is true, the inputs are disabled and a loading status
 * appears. The layout depends on whether a sheet hosts the form.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Channel creation form: channel name + optional about/description, with a "Create" action bar.
 */
@Composable
internal fun ChannelStep(state: NewChatState, model: NewChatModel) {
    // A non-null sheet kind means the form sits inside a sheet, so the outer column only fills the
    // width and sizes to its content.
    val nested = LocalSheetKind.current != null
    Column(
        modifier = if (nested) Modifier.fillMaxWidth() else Modifier.fillMaxSize(),
    ) {
        // The weight keeps the action bar below the fields in both modes, so the bar is not pushed
        // off by the form's height.
        Column(
            // Only fill the remaining height when shown full-screen, not inside a sheet.
            modifier = Modifier
                .weight(1f, fill = !nested)
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // The same string key serves as label and placeholder. Disabling the input while busy
            // keeps the title from changing during a create request.
            LabeledField(label = text(StringKeys.telegramCreateChannelChannelName)) {
                LifeOSTextField(
                    text = state.title,
                    onTextChange = model::title,
                    placeholder = text(StringKeys.telegramCreateChannelChannelName),
                    testId = "telegram-create-channel-name",
                    enabled = !state.busy,
                )
            }
            // An empty about value does not block submission here, because only state.channelReady
            // gates the create button.
            LabeledField(
                label = text(StringKeys.telegramCreateChannelAbout),
                hint = text(StringKeys.telegramCreateChannelAboutHint),
            ) {
                LifeOSTextField(
                    text = state.about,
                    onTextChange = model::about,
                    placeholder = text(StringKeys.telegramCreateChannelAbout),
                    testId = "telegram-create-channel-about",
                    enabled = !state.busy,
                )
            }
            // The loading status is shown in addition to any error rendered below it, not in place
            // of it.
            if (state.busy) {
                InlineStatus(
                    text = text(StringKeys.telegramCreateChannelCreating),
                    tone = InlineStatusTone.Loading,
                )
            }
            // Both the text and its tone come from the state, so the model decides how the message
            // reads. The test tag lets UI tests find it.
            state.error?.let {
                InlineStatus(
                    text = it,
                    modifier = Modifier.testTag("telegram-create-channel-error"),
                    tone = state.errorTone,
                )
            }
        }
        // Sets LocalOnSurface to true only for the action bar subtree. The fields above keep the
        // inherited value.
        CompositionLocalProvider(LocalOnSurface provides true) {
            // createChannel takes no arguments, so the model must use the title and about it
            // already holds from the field callbacks.
            ActionBar(
                primary = ActionBarItem(
                    title = text(StringKeys.telegramCreateChannelCreate),
                    testId = "telegram-create-channel-submit",
                    onClick = model::createChannel,
                    icon = IconName.PLUS,
                ),
                busy = state.busy,
                enabled = state.channelReady,
            )
        }
    }
}
