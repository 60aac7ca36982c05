/*
 * Works out which trailing composer controls to show and draws them. actionView reads the
 * composer's text, upload drafts, status, recorder meter and voice limits, and packs the result
 * into one ActionView. ComposerFieldAction and ComposerEdgeActions then draw from that ActionView,
 * and neither reads the flows itself. The field action shows either cancel-send or send, and may
 * also show a hold-to-record voice button. The edge row holds an optional stop control and a
 * waveform slot, and can be hidden while keeping its size.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Opacity
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.MarkShape
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.composer.VoiceHoldButton
import life.lifeos.core.featurekit.composer.VoiceLock
import life.lifeos.core.strings.StringKeys

@Composable
internal fun actionView(
  composer: ComposerModel,
  options: ComposerOptions,
  lock: VoiceLock,
): ActionView {
  val text by composer.text.collectAsStateWithLifecycle()
  val drafts by composer.uploads.drafts.collectAsStateWithLifecycle()
  val status by composer.status.collectAsStateWithLifecycle()
  val meter = composer.recorder.meter.collectAsStateWithLifecycle()
  // Deriving from the meter state means the caller recomposes only when isRecording flips, not on
  // every meter level update.
  val recording by remember(meter) { derivedStateOf { meter.value.isRecording } }
  val limits by composer.voiceLimits.collectAsStateWithLifecycle()
  val hasPayload = text.isNotBlank() || drafts.isNotEmpty()
  // Once recording, voice stays allowed whatever the options, limits or send state say, so the
  // active hold button is not pulled away mid-recording.
  val voiceAllowed =
    recording ||
      (options.allowsVoice &&
        limits.enabled &&
        !status.sending &&
        !options.blocked)
  // While recording the voice button stays until the hold is locked; otherwise it
  // needs an empty composer that is not editing a message.
  val voiceFits = if (recording) !lock.locked else !hasPayload && status.editing == null
  // For text "  " with no drafts and no message being edited, hasPayload is false, so empty is
  // true; canSend is decided from the trimmed text.
  val payload =
    Payload(
      canSend = ComposerRules.canSend(text.trim(), drafts, status.sending) && !options.blocked,
      empty = !hasPayload && status.editing == null,
    )
  // Voice shows only when it is both allowed and fits; for text "hi" while not recording,
  // voiceFits is false, so voice is hidden.
  return ActionView(recording, status.sending, voiceAllowed && voiceFits, payload)
}

@Composable
internal fun ComposerFieldAction(
  composer: ComposerModel,
  view: ActionView,
  lock: VoiceLock,
) {
  // Keyed on the composer, so voiceTarget is called again only when a different composer is
  // passed.
  val target = remember(composer) { composer.voiceTarget() }
  // Sending takes precedence: cancel replaces send until the send finishes.
  if (view.sending) {
    ComposerButton(
      IconName.CLOSE,
      ChatAction(text(StringKeys.chatExecutionStopCancel), "composer-cancel-send", composer::cancelSend),
    )
  } else if (view.showsSend) {
    ComposerButton(
      IconName.PAPER_PLANE,
      ChatAction(text(StringKeys.chatComposerSend), "composer-send", composer::send),
      accent = true,
      enabled = view.canSend,
    )
  }
  // This sits outside the send/cancel branch, so the voice button can appear next to either of
  // them.
  if (view.showsVoice) {
    VoiceHoldButton(
      composer.recorder.meter,
      target,
      lock,
      onMicrophoneRefused = composer::refuseMicrophone,
    )
  }
}

@Composable
internal fun ComposerEdgeActions(
  options: ComposerOptions,
  view: ActionView,
  wave: @Composable () -> Unit,
) {
  // While recording, the row is drawn only when the ActionView asks to hold the edge.
  if (view.recording && !view.holdsEdge) return
  // While the edge is held the row stays composed but is hidden, with its semantics
  // cleared and its input swallowed.
  Row(
    modifier = Modifier.keptInPlace(view.holdsEdge),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    options.stop?.let { StopButton(it) }
    if (view.showsWave) wave()
  }
}

/**
 * Hides [this] from drawing, semantics and input while keeping its measured size and
 * position in the layout.
 */
@Composable
private fun Modifier.keptInPlace(hidden: Boolean): Modifier =
  if (!hidden) {
    this
  } else {
    this
      .alpha(0f)
      .clearAndSetSemantics {}
      .pointerInput(Unit) {
        awaitPointerEventScope {
          while (true) {
            // The Initial pass consumes each change before children see it, and the loop ends only
            // when the pointerInput coroutine is cancelled, for example when hidden turns false
            // and this modifier leaves the chain.
            awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
          }
        }
      }
  }

@Composable
private fun StopButton(stop: ComposerStop) {
  val control = stop.control
  // A pending control shows a fixed pending label instead of its own label.
  val label = if (control.pending) text(StringKeys.chatComposerStopPending) else control.label
  val interaction = remember { MutableInteractionSource() }
  var choosing by remember { mutableStateOf(false) }
  Box {
    Box(
      Modifier
        .size(Metrics.iconButtonSize)
        .alpha(if (control.disabled) Opacity.disabled else 1f)
        .focusRing(interaction, CircleShape, Palette.accent)
        .clip(CircleShape)
        .background(Palette.ink, CircleShape)
        .stateLayer(interaction, Palette.inkInverse, CircleShape)
        .handCursor(enabled = !control.disabled)
        .clickable(
          interactionSource = interaction,
          indication = null,
          enabled = !control.disabled,
          role = Role.Button,
        ) {
          // When the stop offers choices, a click opens the choice list instead of stopping at
          // once.
          if (stop.chooses) choosing = true else stop.stop()
        }
        .semantics(mergeDescendants = false) {
          // The hint, when present, follows the label on a new line, and a null hint is dropped.
          contentDescription = listOfNotNull(label, control.hint).joinToString("\n")
        }
        .testTag("composer-stop"),
      contentAlignment = Alignment.Center,
    ) {
      Box(Modifier.size(Spacing.step3).background(Palette.inkInverse, MarkShape))
    }
    // Choices are passed as null when the stop does not choose, and dismissing resets choosing so
    // a later click can reopen the list.
    StopChoices(choices = stop.choices.takeIf { stop.chooses }, open = choosing) {
      choosing = false
    }
  }
}
