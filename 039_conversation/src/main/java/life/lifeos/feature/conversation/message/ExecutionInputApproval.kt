package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.CodeBlock
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.InputPrompt

/** Lines of the raw command shown for an approval prompt. */
private const val APPROVAL_COMMAND_LINES = 6

/**
 * Subject of a prompt: the raw command when there is one, otherwise a line
 * naming the plugin tool; nothing when neither is set.
 */
@Composable
fun ApprovalSubjectView(prompt: InputPrompt) {
    prompt.command?.let {
        ApprovalCommand(it)
        // Returning here keeps the plugin tool line out whenever a command is set, so the command
        // always takes precedence.
        return
    }
    prompt.pluginTool?.let {
        LifeOSText(
            text = text(StringKeys.chatExecutionInputPluginTool, mapOf("name" to it)),
            style = TextStyle.CaptionRegular,
            color = Palette.inkMuted,
            modifier = Modifier.testTag("execution-input-plugin-tool"),
        )
    }
}

/**
 * The prompt's command, when there is one, followed by the execution input
 * controls.
 */
@Composable
fun ApprovalControls(controls: InputControls) {
    // Unlike ApprovalSubjectView, there is no plugin tool fallback; with no command, only the
    // controls are shown.
    controls.prompt.command?.let { ApprovalCommand(it) }
    ExecutionInputControls(controls)
}

/**
 * A command shown in a code block clipped to the snippet shape.
 */
@Composable
fun ApprovalCommand(command: String) {
    // Commands longer than six lines are cut at APPROVAL_COMMAND_LINES rather than growing the
    // prompt.
    CodeBlock(
        code = command,
        maxLines = APPROVAL_COMMAND_LINES,
        modifier = Modifier
            .clip(SnippetShape)
            .testTag("execution-input-command"),
    )
}
