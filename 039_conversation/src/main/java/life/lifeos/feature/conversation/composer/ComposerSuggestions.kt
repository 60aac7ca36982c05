/*
 * Renders the suggestion panel above the composer, choosing between a slash-command menu and an
 * @-mention list based on the current draft. ComposerSuggestions picks the branch and returns
 * early for thread replies. SlashSuggestions filters the command catalog and sends a picked row
 * through choose. Both branches draw through SuggestionList, a height-capped scrolling column.
 * Mention data comes from composer.mentions as lifecycle-aware state and is loaded only once the
 * draft contains a mention query.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MentionDraft
import life.lifeos.feature.conversation.logic.SlashCommand
import life.lifeos.feature.conversation.logic.SlashMenuChoice
import life.lifeos.feature.conversation.logic.SlashParsing
import life.lifeos.feature.conversation.logic.choose

/**
 * The composer's slash- and @-mention suggestion panel.
 */
@Composable
internal fun ComposerSuggestions(
    composer: ComposerModel,
    draft: String,
) {
    // Both mention flows are collected before any early return, so they stay subscribed in every
    // branch, including the thread and slash cases.
    val mentionAgents by composer.mentions.agents.collectAsStateWithLifecycle()
    val mentionExternal by composer.mentions.external.collectAsStateWithLifecycle()

    // No suggestions are shown while a thread root is set.
    if (composer.threadRootId != null) return

    // Slash menu — only when the command set is bound.
    if (composer.targets.commandsBound && draft.startsWith("/")) {
        // The return keeps mention suggestions from appearing for a "/" draft; if commands are not
        // bound, a "/" draft falls through to the mention check instead.
        SlashSuggestions(composer, draft)
        return
    }

    // As the effect key, this flag restarts the effect only when it flips, so both loads run on
    // each false-to-true change rather than on every keystroke.
    val mentioning = MentionDraft.query(draft) != null
    // Mention lists load on demand, once a draft starts a mention.
    LaunchedEffect(mentioning) {
        if (mentioning) {
            composer.mentions.loadAgents(composer.surroundings().room)
            composer.mentions.loadExternal(composer.surroundings().room)
        }
    }
    // A null result renders nothing; otherwise rows appear in the order of suggestions.items.
    val suggestions = composer.mentionSuggestions(draft, mentionAgents, mentionExternal)
    if (suggestions != null) {
        SuggestionList(label = text(StringKeys.chatMentionLabel), testId = "composer-mentions") {
            // The click lambda is remembered per draft and suggestion set, so it always uses the
            // current draft and query; pick returns the new text, which replaces the draft.
            suggestions.items.forEach { suggestion ->
                MentionSuggestionRow(
                    suggestion,
                    remember(composer, suggestion, draft, suggestions) {
                        { composer.updateText(composer.mentions.pick(suggestion, draft, suggestions.query)) }
                    },
                )
            }
        }
    }
}

@Composable
private fun SlashSuggestions(composer: ComposerModel, draft: String) {
    // The Unit key runs refresh once each time this menu enters composition, not on each draft
    // change.
    val slash by composer.slash.state.collectAsStateWithLifecycle()
    // Refreshes the command catalog once when the menu opens.
    LaunchedEffect(Unit) { composer.slash.refresh() }
    val reason = slash.unavailable
    // With no unavailability reason the full menu is filtered; otherwise only the offered subset
    // is.
    val matches =
        SlashParsing.matching(
            draft,
            if (reason == null) slash.menu else slash.offered,
        )

    // While commands are unavailable, the reason is shown and only the
    // still-offered entries are listed.
    reason?.let { StatusLine(it, Modifier.padding(horizontal = Spacing.step4)) }
    // The status line stays visible even when nothing matches; only the list is skipped.
    if (matches.isEmpty()) return
    SuggestionList(label = text(StringKeys.chatSlashLabel), testId = "slash-command-menu") {
        matches.forEach { command ->
            SuggestionRow(
                title = buildString {
                    // For a name "remind" with usage "<time>" the title is "/remind <time>";
                    // without usage it is "/remind".
                    append("/")
                    append(command.name)
                    command.usage?.let { append(" ").append(it) }
                },
                detail = command.title,
                testId = "slash-command-option",
                // Rows are disabled while a command is running.
                enabled = slash.busyCommandId == null,
                onClick = remember(composer, command, draft) { { choose(composer, command, draft) } },
            )
        }
    }
}

private fun choose(
    composer: ComposerModel,
    command: SlashCommand,
    draft: String,
) {
    // Complete rewrites the draft with the choice's text, while Run passes the resolved command to
    // composer.runSlash.
    when (val choice = SlashParsing.choose(command, draft)) {
        is SlashMenuChoice.Complete -> composer.updateText(choice.text)
        is SlashMenuChoice.Run -> composer.runSlash(choice.resolved)
    }
}

@Composable
private fun SuggestionList(
    label: String,
    testId: String,
    rows: @Composable ColumnScope.() -> Unit,
) {
    // The outer column paints the surface colour and places a hairline above the rows.
    Column(modifier = Modifier.fillMaxWidth().background(Palette.surface)) {
        Hairline()
        // Rows beyond composerSuggestionsHeight scroll inside this column; the label becomes its
        // content description, and testId becomes its test tag.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = LayoutMetrics.composerSuggestionsHeight)
                    .verticalScroll(rememberScrollState())
                    .semantics { contentDescription = label }
                    .testTag(testId),
        ) { rows() }
    }
}

@Composable
private fun SuggestionRow(
    title: String,
    detail: String?,
    testId: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    PressableRow(onClick = onClick, testId = testId, enabled = enabled) {
        // Each row is at least a touch target tall. The title is cut to one line, and the detail,
        // omitted when null, is cut to two.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Metrics.touchTarget)
                    .padding(horizontal = Spacing.step4),
            horizontalAlignment = Alignment.Start,
        ) {
            LifeOSText(title, TextStyle.LabelXl, color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            detail?.let {
                LifeOSText(
                    it,
                    TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
