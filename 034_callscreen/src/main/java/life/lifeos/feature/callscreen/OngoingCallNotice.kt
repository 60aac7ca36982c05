package life.lifeos.feature.callscreen

import java.time.Instant

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.featurekit.voicemode.VoiceStageText
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.feature.callscreen.group.GroupCallText

/**
 * The current call, or the voice mode session, as a single "back to the call" line.
 */
data class OngoingCallNotice(
  val title: String,
  val text: String,
  val since: Instant?,
  /** Whether the notice offers a way to leave the call. */
  val leavable: Boolean = false,
  /** Whether this is a video call or the camera is on. */
  val video: Boolean = false,
  /** Whether this notice is for voice mode rather than a call. */
  val voiceMode: Boolean = false,
  /** Whether the microphone is muted, or null when that is not known. */
  val muted: Boolean? = null,
) {
  companion object {
    /** Notice for a 1:1 call. */
    fun of(call: ActiveCall, localizer: Localizer): OngoingCallNotice {
      // Null unless the call is in the Active phase, so a call that has not connected shows no
      // start time.
      val since = (call.phase as? ActiveCall.Phase.Active)?.since
      // Without a peer name, the title falls back to the media label.
      return OngoingCallNotice(
        title = call.peerName ?: CallText.media(call.media, localizer),
        text = CallText.stage(call, localizer),
        since = since,
        video = call.media == CallMedia.Video,
      )
    }

    /** Notice for a group call. */
    fun of(call: GroupCall, localizer: Localizer): OngoingCallNotice =
      OngoingCallNotice(
        title = call.roomTitle,
        text = GroupCallText.stage(call, localizer),
        since = call.startedAt,
        leavable = true,
        video = call.media == CallMedia.Video || call.controls.cameraEnabled,
      )

    /**
     * Notice for voice mode, or null when the state has no status to show.
     */
    fun voiceMode(state: VoiceModeState, agentName: String?, localizer: Localizer): OngoingCallNotice? {
      val status = VoiceStageText.status(state) ?: return null
      val live = state as? VoiceModeState.Live
      // A blank agent name is treated like null and gets the localized default title.
      val title = agentName?.takeIf { it.isNotBlank() }
        ?: localizer.text(StringKeys.voiceModeBarTitle)
      // Only Starting and Live carry a mute flag; every other state reports false, never null.
      return OngoingCallNotice(
        title = title,
        text = localizer.text(status),
        since = live?.since,
        leavable = true,
        video = false,
        voiceMode = true,
        muted = when (state) {
          is VoiceModeState.Starting -> state.muted
          is VoiceModeState.Live -> state.muted
          else -> false
        },
      )
    }
  }
}
