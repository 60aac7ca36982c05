/*
 * Renders a per-message speak button and a companion lifetime composable, both driven by the
 * shared MessageSpeech state flow. SpeakButton shows a phase only for the message whose id matches
 * the state's reading id, maps that phase to an icon and label through speakLook, and sends every
 * tap to speech.press. SpeechLifetime stops playback when it leaves composition or the app stops,
 * and turns failure-count changes into toasts.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.MessageActionButton
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.MessageSpeech
import life.lifeos.core.featurekit.device.SpeechPhase
import life.lifeos.core.featurekit.device.SpokenMessage
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.SpokenText

// Reads the message aloud through SpokenText; hidden when there is nothing to speak.
@Composable
fun SpeakButton(message: RoomMessage, roomId: String, speech: MessageSpeech) {
  val spoken = remember(message.id, message.text) { SpokenText.of(message) }
  // The return comes before the state is collected, so a blank message never subscribes to speech
  // state.
  if (spoken.isBlank()) return
  val current by speech.state.collectAsStateWithLifecycle()
  // If reading is another message's id, phase stays null, so this button shows the idle speaker
  // look and is inactive.
  val phase = if (current.reading == message.id) current.phase else null
  val locale = LocalLocalizer.current.locale.rawValue
  val (icon, labelKey) = speakLook(phase, current.pausable)
  MessageActionButton(
    icon = icon,
    action = ChatAction(
      label = text(labelKey),
      testId = "message-action-speak",
      perform = remember(message, roomId, speech, spoken, locale) {
        {
          speech.press(
            SpokenMessage(
              roomId = roomId,
              messageId = message.id,
              text = spoken,
              language = SpokenText.language(spoken, locale),
            ),
          )
        }
      },
    ),
    active = phase != null,
  )
}

/**
 * Exhaustive over null and the three phases; for example, Playing with pausable false gives the
 * stop icon and stop label.
 */
private fun speakLook(phase: SpeechPhase?, pausable: Boolean): Pair<IconName, StringKey> =
  when (phase) {
    null -> IconName.SPEAKER to StringKeys.chatMessageActionSpeak
    SpeechPhase.Preparing -> IconName.SPEAKER to StringKeys.chatMessageActionSpeechPreparing
    SpeechPhase.Playing ->
      if (pausable) {
        IconName.PAUSE to StringKeys.chatMessageActionPauseSpeaking
      } else {
        IconName.STOP to StringKeys.chatMessageActionStopSpeaking
      }
    SpeechPhase.Paused -> IconName.PLAY to StringKeys.chatMessageActionResumeSpeaking
  }

// Stops speech on teardown and on ON_STOP, and shows an error toast when
// the failure count changes to a positive value.
@Composable
fun SpeechLifetime(speech: MessageSpeech) {
  // Also runs when a different speech instance is passed in, stopping the old one.
  DisposableEffect(speech) { onDispose { speech.stop() } }
  LifecycleEventEffect(Lifecycle.Event.ON_STOP) { speech.stop() }
  val current by speech.state.collectAsStateWithLifecycle()
  val toasts = LocalToastCenter.current
  // Resolved during composition, outside the effect body.
  val messageText = text(StringKeys.errorUnknown)
  // Relaunches whenever the failure count changes, so 1 then 2 gives two toasts. Zero, or no toast
  // center, shows nothing.
  LaunchedEffect(speech, current.failures) {
    if (current.failures > 0) toasts?.show(messageText, ToastCenter.Kind.Error)
  }
}
