package life.lifeos.core.featurekit.glasses

import life.lifeos.core.featurekit.voicemode.VoiceStageText
import life.lifeos.core.glasses.GlassesAction
import life.lifeos.core.glasses.GlassesScreen
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoiceSpeaker

/**
 * Builds the glasses HUD from the voice mode state the phone is showing.
 */
object GlassesScreens {
    /**
     * Longest agent text shown on the glasses; longer text keeps only its end.
     */
    const val PHRASE_LIMIT = 280

    /**
     * The screen for the given voice state, or a status-only screen when not in a call.
     *
     * A non-null [pinned] screen wins over the live content. `null` follows whatever the
     * voice state is showing.
     */
    fun screen(
        state: VoiceModeState,
        localizer: Localizer,
        pinned: GlassesPinned? = null,
    ): GlassesScreen {
        // The title is computed before the Live check so that non-live states still get a
        // status-only screen; with no status text the title is empty.
        val title = VoiceStageText.status(state)?.let(localizer::text).orEmpty()
        val live = state as? VoiceModeState.Live ?: return GlassesScreen(title = title)
        // A pin only applies during a live call; outside one, the early return above ignores it.
        if (pinned != null) {
            return GlassesScreen(title = pinned.title, lines = pinned.lines, buttons = pinnedButtons(localizer))
        }
        return GlassesScreen(
            title = title,
            lines = lines(live),
            buttons = buttons(live.sight.glasses, localizer),
        )
    }

    /**
     * The intent card wins over the running answer: a confirmation the wearer is meant to
     * act on must not be pushed off-screen by a stream of text that is still arriving.
     */
    internal fun lines(live: VoiceModeState.Live): List<String> {
        val card = live.card
        if (card != null) return listOf(card.intent)
        val answer = live.subtitles.agent
        // Agent text shows only while the agent spoke last, so the wearer's own turn clears the
        // lines.
        if (answer != null && live.subtitles.last == VoiceSpeaker.Agent) return listOf(tail(answer))
        return emptyList()
    }

    internal fun buttons(glassesOn: Boolean, localizer: Localizer): List<GlassesScreen.Button> =
        buildList {
            // The order is always toggle, then capture when the lens is on, then End. The toggle
            // reads "start" while the lens is off and "stop" while it is on.
            add(
                GlassesScreen.Button(
                    GlassesAction.ToggleCamera,
                    localizer.text(StringKeys.nativeGlassesVoiceStart.takeIf { !glassesOn }
                        ?: StringKeys.nativeGlassesVoiceStop),
                ),
            )
            // Capture only means something while the lens is on.
            if (glassesOn) add(
                GlassesScreen.Button(
                    GlassesAction.Capture,
                    localizer.text(StringKeys.nativeGlassesVoiceCapture),
                    primary = true,
                ),
            )
            add(GlassesScreen.Button(GlassesAction.End, localizer.text(StringKeys.voiceModeActionEnd)))
        }

    /**
     * A pinned screen carries no camera or capture button: only closing it and ending the
     * call.
     */
    internal fun pinnedButtons(localizer: Localizer): List<GlassesScreen.Button> =
        listOf(
            GlassesScreen.Button(GlassesAction.Dismiss, localizer.text(StringKeys.commonClose)),
            GlassesScreen.Button(GlassesAction.End, localizer.text(StringKeys.voiceModeActionEnd)),
        )

    /**
     * Keeps the most recent words rather than the first.
     */
    internal fun tail(text: String): String {
        val trimmed = text.trim()
        if (trimmed.length <= PHRASE_LIMIT) return trimmed
        // The ellipsis plus 279 kept characters makes exactly 280; for example, 300 trimmed
        // characters keep their last 279. Dropping leading spaces of the cut can make the result
        // shorter.
        return "…" + trimmed.takeLast(PHRASE_LIMIT - 1).trimStart()
    }
}
