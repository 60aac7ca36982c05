package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.artifacts.MessageSiteContent
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.FooteredMessage
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MessageActionBar
import life.lifeos.core.designsystem.MessageActionButton
import life.lifeos.core.designsystem.MessageFooter
import life.lifeos.core.designsystem.ReactionMenu
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalMessageSpeech
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AnswerActionRules
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.menu.AnswerMoreMenu
import life.lifeos.feature.conversation.menu.reactionChoices
import life.lifeos.feature.conversation.model.MessageActions

/**
 * Wraps a message body with its footer. An answer turn (as decided by [AnswerActionRules]) gets the answer action bar
 * beneath its body, with the "show as text" state provided to both; any other message gets the meta line and its
 * reactions as a footer.
 */
@Composable
internal fun MessageWithFooter(
    message: RoomMessage,
    surroundings: RowSurroundings,
    site: MessageSiteContent?,
    body: @Composable () -> Unit,
) {
    if (AnswerActionRules.shows(message)) {
        // The state is keyed on the message id and the answer faces, so a different message or a
        // change in faces starts from fresh state.
        val asText = rememberAnswerAsText(message.id, surroundings.actions.answerFaces)
        // Both the body and the bar read the same toggle through this provider, so flipping "show
        // as text" in the bar re-renders the body. Moving the bar outside the provider would cut
        // that link.
        CompositionLocalProvider(LocalAnswerAsText provides asText) {
            body()
            AnswerActionBar(message, surroundings, site)
        }
        // An answer turn returns here, so it never also gets the regular meta-and-reactions footer
        // below.
        return
    }
    FooteredMessage(
        MessageFooter(
            message.author.isSelf,
            { BubbleMeta(message, surroundings.peerRead, onReaders = remember(surroundings, message) { { surroundings.actions.showReaders(message) } }) },
            { MessageReactions(message, surroundings.actions) },
        ),
        ownSide(message.author.isSelf),
        body = body,
    )
}

/** The bar an answer turn docks beneath its bubble: the meta line, the answer's buttons, and its reactions strip. */
@Composable
private fun AnswerActionBar(
    message: RoomMessage,
    surroundings: RowSurroundings,
    site: MessageSiteContent?,
) {
    val actions = surroundings.actions
    MessageActionBar(
        { BubbleMeta(message, surroundings.peerRead, onReaders = remember(actions, message) { { actions.showReaders(message) } }) },
        { AnswerButtons(message, surroundings, site) },
    ) {
        // The weight gives the reactions strip whatever row width the meta line and buttons leave
        // over.
        MessageReactions(message, actions, Modifier.weight(1f))
    }
}

/** The answer's buttons — the "Show text" toggle, then copy, react, speak, share and More, each shown only when the turn offers it. */
@Composable
private fun AnswerButtons(
    message: RoomMessage,
    surroundings: RowSurroundings,
    site: MessageSiteContent?,
) {
    val actions = surroundings.actions
    val layout = actions.layout(message)
    // An action counts as offered if it appears in either the quick set or the rows.
    val offered = layout.quick + layout.rows
    // This toggle is not gated by the layout and always comes first.
    ShowTextButton(message)
    if (MessageAction.CopyText in offered) {
        MessageActionButton(
            IconName.COPY,
            ChatAction(text(StringKeys.chatMessageMenuCopyShort), "message-action-copy", remember(actions, message) { { actions.copy(message.text, StringKeys.chatMessageActionCopied) } }),
        )
    }
    if (layout.reacts) ReactButton(message, actions)
    // When no speech provider is supplied, the Speak button is omitted.
    LocalMessageSpeech.current?.let { SpeakButton(message, surroundings.roomId, it) }
    // Share and More both use this one remembered result, so they see the same file list.
    val files = rememberAnswerFiles(message, site)
    if (files.shared) {
        // Shared directly from this turn's own files.
        MessageActionButton(IconName.SHARE, ChatAction(text(StringKeys.chatMessageActionShare), "message-action-share", remember(actions, files, surroundings) { { actions.performDetached { files.presenter.share(files.shares, surroundings.roomId) } } }))
    } else if (MessageAction.Forward in offered) {
        // No files to hand over: fall back to Forward.
        MessageActionButton(IconName.SHARE, ChatAction(text(StringKeys.chatMessageActionShare), "message-action-share", remember(actions, message) { { actions.perform(MessageAction.Forward, message) } }))
    }
    // More receives the same files so that its menu acts on what Share would have used.
    MoreButton(message, surroundings, files)
}

/**
 * The turn's files, computed once per message, site and presenter, together with
 * the ones that can be shared — every file except structured artifacts.
 */
@Composable
private fun rememberAnswerFiles(message: RoomMessage, site: MessageSiteContent?): AnswerFiles {
    // The presenter is a remember key, so swapping it rebuilds the files and the shares.
    val presenter = LocalAppServices.current.artifacts.services.presenter
    return remember(message, site, presenter) {
        val files = answerFiles(message, site)
        // Structured artifacts stay in the file list but are never offered for sharing.
        val shares = files.filter { ArtifactDisplay.of(it) != ArtifactDisplay.Structured }
        AnswerFiles(files, shares, presenter)
    }
}

/**
 * This turn's files, in presentation order: the site's files first, then the
 * message's own attachments, deduped by id so a file in both lists appears once.
 */
internal fun answerFiles(message: RoomMessage, site: MessageSiteContent?): List<RoomArtifact> =
    ((site?.files ?: emptyList()) + MessageContent.of(message).attachments).distinctBy { it.id }

/** The More overflow: opens the answer's more menu over the button. */
@Composable
private fun MoreButton(
    message: RoomMessage,
    surroundings: RowSurroundings,
    files: AnswerFiles,
) {
    var expanded by remember { mutableStateOf(false) }
    MessageActionButton(
        IconName.MORE,
        ChatAction(text(StringKeys.chatMessageActionMore), "message-action-more", { expanded = true }),
        expanded,
    ) { AnswerMoreMenu(expanded, message, surroundings, files) { expanded = false } }
}

/** The emoji-reaction affordance: an emoji button opening a popup menu of the reaction choices. */
@Composable
private fun ReactButton(
    message: RoomMessage,
    actions: MessageActions,
) {
    var expanded by remember { mutableStateOf(false) }
    val localizer = LocalLocalizer.current
    MessageActionButton(
        IconName.SMILE,
        ChatAction(text(StringKeys.chatMessageActionReact), "message-action-react", { expanded = true }),
        expanded,
    ) {
        // Choosing an emoji closes the menu and then sends the reaction. Dismissing only closes
        // it.
        ReactionMenu(
            expanded,
            reactionChoices(message, localizer),
            "message-action-reaction",
            remember(actions, message) { { emoji: String -> expanded = false; actions.react(message, MessageReaction.of(emoji)) } },
            remember { { expanded = false } },
        )
    }
}
