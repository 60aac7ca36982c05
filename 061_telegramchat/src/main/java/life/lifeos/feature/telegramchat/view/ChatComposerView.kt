package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.max
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.ComposerFrame
import life.lifeos.core.designsystem.ComposerPlateStack
import life.lifeos.core.designsystem.EmojiButton
import life.lifeos.core.designsystem.FieldCursor
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.composer.HardwareEnter
import life.lifeos.core.featurekit.composer.VoiceHoldButton
import life.lifeos.core.featurekit.composer.VoiceLock
import life.lifeos.core.featurekit.composer.VoiceRecorderFailure
import life.lifeos.core.featurekit.composer.VoiceRecordingStatus
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.ChatComposerModel
import life.lifeos.feature.telegramchat.model.ChatVoice
import life.lifeos.feature.telegramchat.model.TelegramChatModel

// Outside a provider the lock is off and changes to it are ignored.
private val LocalVoiceLock: ProvidableCompositionLocal<VoiceLock> = compositionLocalOf { VoiceLock(false) {} }

/// The Telegram chat composer: collects the model's draft, status and attachments and
/// hands them to [ChatComposerContent].
@Composable
internal fun ChatComposerView(
    model: TelegramChatModel,
    reminders: ComposerReminders?,
    backdrop: Backdrop?,
    modifier: Modifier = Modifier,
) {
    val viewModel = model.composer
    val draft by viewModel.text.collectAsStateWithLifecycle()
    val status by viewModel.status.collectAsStateWithLifecycle()
    val drafts by viewModel.attachments.drafts.collectAsStateWithLifecycle()
    ChatComposerContent(
        state =
            ComposerState(
                draft = draft,
                status = status,
                attachments =
                    ComposerAttachments(
                        drafts = drafts,
                        manager = viewModel.attachments,
                        voice = model.voice,
                    ),
                focusRequests = viewModel.focusRequests,
                reminders = reminders,
            ),
        commands =
            ComposerCommands(
                updateText = remember(viewModel) { { text: String -> viewModel.updateText(text) } },
                send = remember(viewModel) { { viewModel.send() } },
                cancelContext = remember(viewModel) { { viewModel.cancelContext() } },
            ),
        backdrop = backdrop,
        modifier = modifier,
    )
}

/// The full width of the composer: controlled field, focus restoration, the plate
/// with the edit context and failure, attached media and the counter.
@Composable
internal fun ChatComposerContent(
    state: ComposerState,
    commands: ComposerCommands,
    backdrop: Backdrop?,
    modifier: Modifier = Modifier,
) {
    val draft = state.draft
    val status = state.status
    val attachments = state.attachments
    val attachedDrafts = attachments?.drafts.orEmpty()

    val focusRequester = remember { FocusRequester() }
    // On a wide window driven by a keyboard the field takes focus right away;
    // touch input is left without automatic focus.
    val isWide = LocalWindowWidthClass.current.isRegular
    val inputModeManager = LocalInputModeManager.current
    // This re-runs only when the width class changes. The input mode is read once when it
    // launches.
    LaunchedEffect(isWide) {
        if (isWide && inputModeManager.inputMode == InputMode.Keyboard) {
            focusRequester.requestFocus()
        }
    }
    // Focus requests from the model move focus into the field.
    LaunchedEffect(state.focusRequests) {
        // Collection is keyed on the flow instance; a new flow cancels the old collection and
        // starts a new one.
        state.focusRequests.collect { focusRequester.requestFocus() }
    }
    var voiceLocked by remember { mutableStateOf(false) }
    // The lock state lives here so the recording status in the row and the hold button in the
    // trailing zone see and change the same value.
    CompositionLocalProvider(LocalVoiceLock provides VoiceLock(voiceLocked) { voiceLocked = it }) {
        ComposerFrame(
            backdrop = backdrop,
            modifier = modifier.testTag("telegram-composer"),
            plates = {
                ComposerPlateStack(modifier = Modifier.readableColumn()) {
                    ContextPlate(status, commands.cancelContext)
                    status.failure?.let { message ->
                        InlineStatus(
                            text = message,
                            modifier = Modifier.testTag("telegram-composer-failure"),
                            tone =
                                if (status.failureOffline) InlineStatusTone.Warning else InlineStatusTone.Error,
                        )
                    }
                    OfflineUnavailableHint()
                    RemindersFailure(state.reminders)
                    state.attachments?.let { AttachmentStrip(it) }
                    // The character counter sits in the plate, below the other notices.
                    Column(Modifier.padding(horizontal = Spacing.step1)) {
                        // With any attachment staged, the draft counts against the caption limit
                        // instead of the body limit.
                        CounterLine(draft = draft, captionContext = attachedDrafts.isNotEmpty())
                    }
                }
            },
        ) {
            InputRow(state, commands, focusRequester)
            TrailingButton(state = state, send = commands.send, modifier = Modifier.align(Alignment.Bottom))
        }
    }
}

/// The composing row: attachment entry, reminder entry and the text field. While a
/// voice note is recording, the row shows the recording status instead.
@Composable
private fun RowScope.InputRow(
    state: ComposerState,
    commands: ComposerCommands,
    focusRequester: FocusRequester,
) {
    val canWrite = rememberCanWrite()
    val attachments = state.attachments
    val voiceLock = LocalVoiceLock.current
    // While recording, the whole row is replaced by the recording status, so the text field and
    // its focus target are not composed.
    if (attachments != null && attachments.voice.isRecordingNow()) {
        VoiceRecordingStatus(
            meter = attachments.voice.meter,
            lock = voiceLock,
            onCancel = remember(attachments) { { attachments.voice.cancel() } },
            onAttach = remember(attachments) { { attachments.voice.finish(false) } },
        )
        // The attach, reminder and field controls are skipped while recording.
        return
    }
    // Attaching is offered only when attachments are supported and no message is being edited.
    if (attachments != null && state.status.editing == null) {
        // The attach entry is hidden while a message is being edited.
        AttachButton(
            drafts = attachments.drafts,
            manager = attachments.manager,
            modifier = Modifier.align(Alignment.Bottom),
        )
    }
    ScheduledButton(state.reminders, Modifier.align(Alignment.Bottom))
    // The cursor is kept across recompositions so emoji insertion uses the last known caret
    // position.
    val cursor = remember { FieldCursor() }
    // The emoji callback reads the latest draft through an updated state cell
    // instead of capturing the draft of the composition that created it.
    val freshDraft = rememberUpdatedState(state.draft)
    LifeOSTextField(
        text = state.draft,
        onTextChange = commands.updateText,
        placeholder = text(StringKeys.telegramChatComposer),
        modifier = Modifier.weight(1f).focusRequester(focusRequester),
        kind = TextFieldKind.Capsule,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        lines = 1..MAX_LINES,
        cursor = cursor,
        testId = "telegram-composer-input",
        onKey = remember(canWrite, commands) {
            { event: KeyEvent ->
                val sends = HardwareEnter.sends(event)
                // Enter counts as a send only when writing is allowed. The result reports whether
                // the key counts as a send, whatever canWrite is.
                if (sends && canWrite) commands.send()
                sends
            }
        },
        trailingAction = {
            EmojiButton(
                testId = "telegram-composer-emoji",
                onPick = remember(commands, freshDraft) {
                    { emoji: String -> commands.updateText(cursor.insert(emoji, freshDraft.value)) }
                },
            )
        },
    )
}

/// Whether the recorder's meter reports an active recording.
@Composable
private fun ChatVoice.isRecordingNow(): Boolean {
    val motion by meter.collectAsStateWithLifecycle()
    // Keeping the check in derivedStateOf means callers recompose only when isRecording flips, not
    // on every meter update. The derived state is rebuilt when the receiver changes.
    return remember(this) { derivedStateOf { motion.isRecording } }.value
}

/// The trailing zone: a voice hold button while recording, or while nothing can be
/// sent but a recording could start; otherwise the Send button with the reminder menu.
@Composable
private fun TrailingButton(state: ComposerState, send: () -> Unit, modifier: Modifier = Modifier) {
    val attachments = state.attachments
    val voiceLock = LocalVoiceLock.current
    val draft = state.draft
    val status = state.status
    val attachedDrafts = attachments?.drafts.orEmpty()
    // This is the same sendability rule as in ChatComposerContent, including the write permission,
    // so the Send button and the keyboard path agree.
    val sendable = ChatComposerModel.canSend(draft, status, attachedDrafts) && rememberCanWrite()
    val isRecording = attachments?.voice?.isRecordingNow() == true
    val canHoldVoice =
        attachments != null &&
            state.draft.isBlank() &&
            attachments.drafts.isEmpty() &&
            state.status.editing == null &&
            !state.status.sending
    // An active recording always keeps the hold button, even once something is sendable. Otherwise
    // the hold button replaces Send only for an empty, non-editing, idle composer with nothing
    // sendable.
    if (attachments != null && (isRecording || (canHoldVoice && !sendable))) {
        VoiceHoldButton(
            meter = attachments.voice.meter,
            target = attachments.voice.target,
            lock = voiceLock,
            onMicrophoneRefused = remember(attachments) { { attachments.voice.refuse(VoiceRecorderFailure.Denied) } },
        )
        // Send and its reminder menu are not shown while the hold button is.
        return
    }
    ComposerButton(
        icon = IconName.PAPER_PLANE,
        action =
            ChatAction(
                label = text(StringKeys.chatComposerSend),
                testId = "telegram-composer-send",
                perform = send,
            ),
        modifier = modifier,
        accent = true,
        enabled = sendable,
        menu = remindMenu(state),
    )
}

/// Shows how many characters are left, or by how much the draft exceeds the limit,
/// once the draft comes within [COUNTER_MARGIN] of it. With attachments staged the
/// text is a caption, so the caption limit applies.
@Composable
private fun CounterLine(draft: String, captionContext: Boolean) {
    val capacity = if (captionContext) TelegramCaptionLimit else BodyCharacterLimit
    val length = ChatComposerModel.length(draft)
    // The counter stays hidden until the draft is within COUNTER_MARGIN of the limit: for a body
    // that is from 3596 characters (4096 - 500), for a caption from 524 (1024 - 500). Length comes
    // from ChatComposerModel.length, not String.length.
    if (length < capacity - COUNTER_MARGIN) return
    // Overflow is clamped at zero, so a draft of exactly the limit shows "0 left" in the muted
    // tone rather than an error. At 4100 body characters the excess is 4.
    val overflow = max(0, length - capacity)
    val label =
        if (overflow > 0) {
            // The too-long message receives both the limit and the excess.
            text(StringKeys.nativeComposerTooLong, mapOf("limit" to capacity, "excess" to overflow))
        } else {
            text(StringKeys.nativeComposerCharactersLeft, mapOf("count" to capacity - length))
        }
    StatusLine(
        label,
        modifier = Modifier.testTag("telegram-composer-counter"),
        tone = if (overflow > 0) StatusLineTone.Error else StatusLineTone.Muted,
    )
}

/// Maximum number of lines the text field grows to.
private const val MAX_LINES = 6

/// Character limit of a message body.
private const val BodyCharacterLimit = 4096

/// Character limit of a caption, used while an attachment is staged.
private const val TelegramCaptionLimit = 1024

/// The counter appears once the draft is within this many characters of the limit.
private const val COUNTER_MARGIN = 500
