/*
 * Draws a conversation composer as a frame with a stack of plates (hints, notes, link preview,
 * counter, attachments, voice clip) above an input row. The row is either the text field or the
 * recording status. It reads the model's draft, status and text flows, and starts side-effect
 * bindings for lifecycle, slash commands and location before drawing anything. One saveable
 * recording lock is shared by the lifecycle effects, the recording field and the primary action.
 * Lifecycle effects reload the draft when an insertion counter changes, and flush it both on stop
 * and on dispose.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.ComposerFieldRow
import life.lifeos.core.designsystem.ComposerFrame
import life.lifeos.core.designsystem.ComposerPlateStack
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.composerFieldActionReach
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.composer.AttachmentMenu
import life.lifeos.core.featurekit.composer.AttachmentStrip
import life.lifeos.core.featurekit.composer.ImagePasteTarget
import life.lifeos.core.featurekit.composer.VoiceLock
import life.lifeos.core.featurekit.composer.VoiceRecordingStatus
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ComposerTargets

/**
 * Upper bound of the field's line range, so the field grows from 1 up to 6 lines and does not grow
 * further.
 */
private const val MAX_LINES = 6

@Composable
internal fun ComposerView(
    composer: ComposerModel,
    options: ComposerOptions,
    backdrop: Backdrop? = null,
    voiceMode: ComposerVoiceSlots = ComposerVoiceSlots(),
) {
    val drafts by composer.uploads.drafts.collectAsStateWithLifecycle()
    val status by composer.status.collectAsStateWithLifecycle()
    // Collecting on Main.immediate applies text changes without a redispatch when already on the
    // main thread.
    val draftText by composer.text.collectAsStateWithLifecycle(context = Dispatchers.Main.immediate)
    // Recording lock, saved across recreation.
    var locked by rememberSaveable { mutableStateOf(false) }
    // The lock only wraps the saved boolean: change writes back into it, so the lock state
    // survives recreation.
    val lock = VoiceLock(locked) { locked = it }
    val voiceDraft = composer.voiceDraft
    // An explicit room in options wins over the one taken from the model's surroundings.
    val room = options.room ?: composer.surroundings().room

    ComposerLifecycle(composer = composer, room = room, lock = lock)
    SlashBinding(composer, room, options.commandsReady)
    LocationBinding(composer)

    ComposerFrame(
        backdrop = backdrop,
        modifier = Modifier.testTag("composer"),
        plates = {
            ComposerPlateStack {
                voiceMode.plate()
                ComposerSuggestions(composer = composer, draft = draftText)
                options.hint?.let { hint ->
                    StatusLine(
                        text = hint,
                        modifier = Modifier.testTag("composer-input-waiting"),
                        tone = StatusLineTone.Hint,
                    )
                }
                ImportNote(composer)
                ComposerNotes(composer)
                ComposerLinkPreview(composer = composer, draft = draftText)
                ComposerCounter(composer = composer)
                AttachmentStrip(
                    drafts = drafts
                        // The voice clip's own tile leaves this strip while the clip composer shows it.
                        .filterNot { draft -> draft.id == voiceDraft?.id && status.armedVoiceId == null }
                        .map { draft -> draft.tile },
                    onRemove = composer.uploads::remove,
                    onRetry = composer.uploads::retry,
                )
                // This matches the strip filter above, so the voice draft appears either as a tile
                // or as this clip, never both.
                if (voiceDraft != null && status.armedVoiceId == null) {
                    VoiceClip(draft = voiceDraft, composer = composer)
                }
            }
        },
        row = {
            InputContent(composer = composer, options = options, lock = lock, wave = voiceMode.wave)
        },
    )

    // Drawn outside the frame; it shows a dialog only while a slash command awaits confirmation.
    SlashConfirmation(composer)
}

/**
 * Shows a hint while a Telegram import into this room is still running. Threads show nothing.
 */
@Composable
private fun ImportNote(composer: ComposerModel) {
    val counts by composer.services.telegramImports.collectAsStateWithLifecycle()
    // Counts are keyed by room id, and a missing key means 0; for example, {roomA: 2} shows the
    // hint in roomA's main composer only.
    val running = counts[composer.roomId] ?: 0
    if (running == 0 || composer.threadRootId != null) return
    StatusLine(
        text = text(StringKeys.telegramImportInProgress),
        modifier = Modifier.testTag("composer-telegram-import"),
        tone = StatusLineTone.Hint,
    )
}

/**
 * Returns null in a thread or when the server features lack TelegramImports; otherwise it returns
 * a lambda that opens the saved picker for this room.
 */
@Composable
private fun rememberSavedSource(composer: ComposerModel): (() -> Unit)? {
    val serverFeatures by composer.services.serverFeatures.collectAsStateWithLifecycle()
    if (composer.threadRootId != null || !serverFeatures.contains(ServerFeature.TelegramImports)) {
        return null
    }
    return {
        composer.services.openSavedPicker(composer.roomId)
    }
}

@Composable
private fun RowScope.InputContent(
    composer: ComposerModel,
    options: ComposerOptions,
    lock: VoiceLock,
    wave: @Composable () -> Unit,
) {
    // Computed once so the attachments, field, primary and edge slots all agree on whether
    // recording is under way.
    val actionView = actionView(composer = composer, options = options, lock = lock)
    ComposerFieldRow(
        modifier = Modifier.weight(1f),
        attachments = {
            if (!actionView.recording) {
                // The attachment menu is left out entirely while recording.
                AttachmentMenu(
                    target = attachmentTarget(composer),
                    fromSaved = rememberSavedSource(composer),
                    location = rememberLocationChoice(composer),
                )
            }
        },
        field = {
            if (actionView.recording) {
                RecordingField(composer = composer, lock = lock, actionView = actionView)
            } else {
                ComposerField(composer = composer, options = options, modifier = Modifier.fillMaxWidth())
            }
        },
        primary = {
            ComposerFieldAction(composer = composer, view = actionView, lock = lock)
        },
        edge = {
            ComposerEdgeActions(options = options, view = actionView, wave = wave)
        },
    )
}

/**
 * While recording, the field row shows the recording status in place of the text field.
 */
@Composable
private fun RecordingField(
    composer: ComposerModel,
    lock: VoiceLock,
    actionView: ActionView,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cancel discards the recording through the model; attach finishes it through finishVoice.
        VoiceRecordingStatus(
            meter = composer.recorder.meter,
            lock = lock,
            onCancel = { composer.cancelVoice() },
            onAttach = { composer.finishVoice(false) },
        )
        // Leaves room for the voice action when it is shown.
        if (actionView.showsVoice) {
            Spacer(Modifier.width(composerFieldActionReach))
        }
    }
}

@Composable
private fun ComposerField(
    composer: ComposerModel,
    options: ComposerOptions,
    modifier: Modifier,
) {
    // The field collects the text itself with the same immediate context as the parent.
    val draftText by composer.text.collectAsStateWithLifecycle(context = Dispatchers.Main.immediate)
    val focusRequester = remember { FocusRequester() }

    // Keyed on the composer, so a new model restarts collection; each emitted request moves focus
    // into the field.
    LaunchedEffect(composer) {
        composer.focusRequests.collect { focusRequester.requestFocus() }
    }

    // Pasted images are attached through the target's own scope.
    val pasteTarget = attachmentTarget(composer)
    // The paste coroutine runs in the attachment target's scope rather than in the paste callback.
    ImagePasteTarget(
        onImages = { items ->
            pasteTarget.scope.launch { pasteImages(pasteTarget, items, composer) }
        },
    ) { pasteModifier ->
        LifeOSTextField(
            placeholder = options.placeholder ?: ComposerTargets.placeholder(
                options.room ?: composer.surroundings().room,
                LocalLocalizer.current,
            ),
            text = draftText,
            onTextChange = composer::updateText,
            testId = "composer-input",
            kind = TextFieldKind.Capsule,
            modifier = modifier.focusRequester(focusRequester).then(pasteModifier),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
            ),
            lines = 1..MAX_LINES,
            onKey = composerFieldOnKey(composer, options),
            trailingAction = composerTextFieldSlot(),
        )
    }
}

@Composable
private fun ComposerLifecycle(
    composer: ComposerModel,
    room: RoomInfo?,
    lock: VoiceLock,
) {
    // Map from insertion key to a counter that is raised when text is inserted into a draft.
    val insertions by composer.services.drafts.insertions.collectAsStateWithLifecycle()

    // Runs once per composer instance to clear leftover files.
    LaunchedEffect(composer) {
        purgeStaleFiles(composer)
    }

    // Reruns whenever the room id or either agent flag changes; it is skipped when there is no
    // room or in a thread.
    LaunchedEffect(room?.id, room?.canRunAgent, room?.hasAgent) {
        val currentRoom = room ?: return@LaunchedEffect
        if (composer.threadRootId != null) return@LaunchedEffect
        composer.mentions.loadAgents(currentRoom)
    }

    VoiceCapabilityWatch(composer = composer, room = room)

    // The key combines room and thread, so insertions into another room or thread do not reload
    // this draft.
    val insertKey = composer.services.drafts.insertionKey(
        roomId = composer.roomId,
        threadRootId = composer.threadRootId,
    )
    // Keyed on the counter value, so each increment reloads the draft; the first composition also
    // loads it, with a missing key read as 0.
    LaunchedEffect(insertions[insertKey] ?: 0) {
        composer.reloadDraft()
    }

    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        // Save the draft and settle any recording when the app goes to the background.
        composer.flushDraft()
        // The lock is released only when backgrounding actually affected a recording, meaning the
        // aftermath is not Idle.
        if (composer.voiceBackgrounded(lock.locked) != VoiceAftermath.Idle) {
            lock.change(false)
        }
    }

    // Flushing on dispose too covers leaving the composer without an ON_STOP.
    DisposableEffect(composer) {
        onDispose { composer.flushDraft() }
    }
}

/**
 * Watches the voice limits while the composer of a room is in the foreground.
 */
@Composable
private fun VoiceCapabilityWatch(composer: ComposerModel, room: RoomInfo?) {
    // Counts the ON_START events seen for this composer.
    val starts = remember(composer) { mutableIntStateOf(0) }
    val foreground = remember(composer) { mutableStateOf(false) }
    // Each start raises the count and marks the composer as foreground; a stop or dispose clears
    // the foreground flag again.
    LifecycleStartEffect(composer) {
        starts.intValue += 1
        foreground.value = true
        onStopOrDispose { foreground.value = false }
    }
    // A change to any key cancels the running effect and starts a new one. For example, on stop
    // the foreground flag goes false, so the new run returns at once.
    LaunchedEffect(room?.id, starts.intValue, foreground.value) {
        if (room == null) return@LaunchedEffect
        if (composer.threadRootId != null) return@LaunchedEffect
        if (!foreground.value) return@LaunchedEffect
        // After the first start, limits that are already enabled need no new watch.
        if (starts.intValue > 1 && composer.voiceLimits.value.enabled) return@LaunchedEffect
        composer.watchVoiceLimits()
    }
}

@Composable
private fun SlashBinding(composer: ComposerModel, room: RoomInfo?, commandsReady: Boolean) {
    // When the room id, canRunAgent or commandsReady changes, the commands load again. It is
    // skipped with no room, in a thread, or when the targets have no commands bound.
    LaunchedEffect(room?.id, room?.canRunAgent, commandsReady) {
        if (room == null) return@LaunchedEffect
        if (composer.threadRootId != null) return@LaunchedEffect
        if (!composer.targets.commandsBound) return@LaunchedEffect
        // bound needs both flags; for example, canRunAgent true with commandsReady false loads
        // with bound=false.
        composer.slash.load(
            bound = room.canRunAgent && commandsReady,
        )
    }
}

@Composable
private fun SlashConfirmation(composer: ComposerModel) {
    val slashState by composer.slash.state.collectAsStateWithLifecycle()
    // A null confirming state means no dialog is shown.
    val confirmation = slashState.confirming ?: return
    ConfirmDialog(
        text = DialogText(
            title = confirmation.command.title,
            message = confirmation.command.info,
        ),
        confirm = DialogAction(text(StringKeys.nativeSlashConfirm), "slash-command-confirm", {
            // Confirming goes through the model, while cancel goes straight to the slash state.
            composer.confirmCommand(confirmation)
        }),
        cancel = DialogAction(text(StringKeys.commonCancel), "slash-command-cancel", composer.slash::cancelConfirmation),
    )
}

/** The field's trailing slot: room kept for the action drawn over the field's end. */
private fun composerTextFieldSlot(): @Composable () -> Unit = ComposerViewSlots.fieldActionSpace
