/*
 * Shows a card that asks the user to pick photos or files for a voice mode pick, and routes what
 * they choose. VoicePickCard remembers a VoicePickSend for the center and creates both a media
 * picker and a file picker. It launches one of them based on the pick kind. Selections go to
 * send.chosen, and a failed launch goes to send.unavailable. These callbacks reach VoicePickView
 * as VoicePickActions. VoicePickView is stateless and draws its purpose text, close button, choose
 * button and status line from the pick and phase alone.
 */
package life.lifeos.core.featurekit.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.VoiceModePickKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.device.rememberFilePicker
import life.lifeos.core.featurekit.device.rememberMediaPicker
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoicePickPhase
import life.lifeos.core.voicemode.limit

/** Owns the VoiceMode pick launchers and forwards their selections through [VoicePickSend]. */
@Composable
public fun VoicePickCard(
  pick: VoiceModePick,
  phase: VoicePickPhase,
  center: VoiceModeCenter,
  services: AppServices,
  tone: SurfaceTone = SurfaceTone.Sunken,
) {
  // Keyed only on center: a new center builds a new VoicePickSend, while a changed services object
  // alone keeps the old one.
  val send = remember(center) { VoicePickSend.of(center, services) }
  val limit = pick.limit
  // Both pickers are created whatever the kind, and only one is launched. The media picker is
  // bounded by the pick's limit.
  val photos =
    rememberMediaPicker(true, limit) { selection ->
      send.chosen(pick, selection)
    }
  val files =
    rememberFilePicker { selection ->
      send.chosen(pick, selection)
    }
  // Any kind other than File falls back to the media picker.
  val launcher = if (pick.kind == VoiceModePickKind.File) files else photos
  val actions =
    VoicePickActions(
      choose = {
        if (!launcher.launch()) send.unavailable(pick)
      },
      close = { send.close(pick) },
    )
  VoicePickView(
    pick = pick,
    phase = phase,
    actions = actions,
    tone = tone,
  )
}

/** Stateless pick presentation driven by [actions]. */
@Composable
public fun VoicePickView(
  pick: VoiceModePick,
  phase: VoicePickPhase,
  actions: VoicePickActions,
  tone: SurfaceTone = SurfaceTone.Sunken,
) {
  val chooserText =
    if (pick.kind == VoiceModePickKind.File) {
      StringKeys.voiceModePickFile
    } else {
      StringKeys.voiceModePickPhoto
    }
  // Only Uploading counts as busy. It disables close and puts the choose button in its busy state,
  // while Failed leaves both usable.
  val busy = phase == VoicePickPhase.Uploading
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .surface(tone, PlateShape)
        .padding(Spacing.step3)
        .testTag("live-agent-pick")
        .semantics { liveRegion = LiveRegionMode.Polite },
    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      LifeOSText(
        text = pick.purpose,
        modifier = Modifier.weight(1f).testTag("live-agent-pick-purpose"),
        style = TextStyle.Body,
        color = Palette.ink,
      )
      IconButton(
        icon = IconName.CLOSE,
        label = text(StringKeys.commonClose),
        testId = "live-agent-pick-close",
        kind = IconButtonKind.Dismiss,
        onClick = actions.close,
        enabled = !busy,
      )
    }
    LifeOSButton(
      title = text(chooserText),
      testId = "live-agent-pick-choose",
      onClick = actions.choose,
      size = ButtonSize.Compact,
      icon = pickIcon(pick),
      busy = busy,
    )
    when (phase) {
      VoicePickPhase.Uploading ->
        StatusLine(
          text = text(StringKeys.voiceModePickUploading),
          modifier = Modifier.testTag("live-agent-pick-uploading"),
        )
      VoicePickPhase.Failed ->
        StatusLine(
          text = text(StringKeys.voiceModePickFailed),
          modifier = Modifier.testTag("live-agent-pick-failed"),
          tone = StatusLineTone.Error,
        )
      // Waiting shows no status line; every phase is matched explicitly.
      VoicePickPhase.Waiting -> Unit
    }
  }
}

/**
 * Uses the same File-versus-other split as the chooser text and launcher, so the icon always
 * agrees with the picker that opens.
 */
private fun pickIcon(pick: VoiceModePick): IconName =
  if (pick.kind == VoiceModePickKind.File) IconName.DOCUMENT else IconName.IMAGE
