package life.lifeos.core.featurekit.glasses

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterNotNull
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.glasses.GlassesAction
import life.lifeos.core.glasses.GlassesDisplay
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.glasses.GlassesPacer
import life.lifeos.core.glasses.GlassesScreen
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.glassesDisplay
import life.lifeos.core.voicemode.toggleGlasses

/**
 * Pushes the voice-mode feedback band or an interactive card to the connected
 * glasses' display — only while the owner has the display enabled.
 * No link → nothing.
 */
class GlassesMirror(
    private val services: AppServices,
    private val center: VoiceModeCenter,
    private val store: KeyValueStore,
) {
    private val scope = services.featureScope("glasses")
    private val logger = services.logger.child("glasses")
    // On by default; persisted so a user who opted out before stays out.
    private val wanted = MutableStateFlow(store.string(ENABLED_KEY) != OFF)
    private val photo = GlassesPhoto(services, center)
    private val band = GlassesBand(scope, logger, { display != null }, { glassesOn() }) { perform(it) }
    private val content = GlassesContent(scope, services.timelines, logger)

    /** Current screen for the open display; null while closed. [session] collects it and paces the
     * paints — the single paint path. */
    private val screens = MutableStateFlow<GlassesScreen?>(null)

    /** Paces paints to the glasses' display. */
    private val pacer = GlassesPacer()
    /** Whether this owner has chosen for their glasses to mirror. */
    val enabled: StateFlow<Boolean> = wanted.asStateFlow()

    /** The paired glasses have a display. */
    val available: Boolean get() = center.glasses?.state?.value?.device?.hasDisplay == true

    fun setEnabled(on: Boolean) {
        wanted.value = on
        // Stored as "1" or "0"; an absent key reads as enabled, since only OFF turns it off.
        store.setString(ENABLED_KEY, if (on) ON else OFF)
    }

    /** Take a photo on the paired glasses. */
    fun takePhoto(): Job = scope.launch { photo.take() }

    /** Toggles the glasses camera. */
    fun toggleCamera(): Job = center.toggleGlasses()

    private var following: Job? = null

    /**
     * Bind ([link] non-null) or unbind (null — the glasses go dark).
     * Safe to call repeatedly.
     */
    fun follow(link: GlassesLink?) {
        // Any earlier binding is torn down first, so rebinding to the same link starts from a
        // closed display.
        following?.cancel()
        band.stop()
        close()
        // A null link stops after closing, so the glasses go dark.
        if (link == null) return
        following = scope.launch {
            // link.state and content.pinned values are unused; they only re-run schedule, so a
            // link change or a pin change repaints.
            combine(center.state, link.state, wanted, content.pinned) { s, _, on, _ -> s to on }
                .collect { (s, on) -> schedule(link, s, on) }
        }
    }

    /** A button/card tap from the glasses. */
    internal fun perform(action: GlassesAction) {
        logger.info("glasses_display_action", mapOf("action" to action.raw))
        when (action) {
            GlassesAction.ToggleCamera -> center.toggleGlasses()
            GlassesAction.Capture -> takePhoto()
            GlassesAction.End -> center.launchEnd()
            GlassesAction.Dismiss -> content.dismiss()
        }
    }

    private fun schedule(link: GlassesLink, s: VoiceModeState, on: Boolean) {
        // A new conversation starts fresh: whatever the previous one refused
        // does not carry over. Within one it does.
        val id = (s as? VoiceModeState.Live)?.sessionId
        // A non-live state has a null id, so leaving a conversation also clears refused.
        if (id != conversation) { conversation = id; refused = false }
        val live = s as? VoiceModeState.Live
        band.schedule(live, link)
        // No display, mirror turned off, or not live: close whatever is open and stop here.
        val display = link.display?.takeIf { on && live != null } ?: return close()
        // Content updates only while this display is already open.
        if (live != null && this.display === display) content.changed(live)
        screens.value = GlassesScreens.screen(s, services.localizer, content.pinned.value)
        // Identity check: the same display object counts as the same target.
        if (this.display === display) return // same target: the open display shows it
        if (this.display != null) close() // a different target: re-open there
        // This conversation already refused the glasses: stay silent until it ends.
        if (refused || opening != null) return
        // The opening check above keeps a second open from starting while one is in flight.
        opening = scope.launch { open(display) }
    }

    // Per-conversation state: once refused (a failure, or closed on the glasses),
    // the display stays closed until a new conversation starts.
    private var conversation: String? = null
    private var refused = false
    private var opening: Job? = null
    private var session: Job? = null
    private var display: GlassesDisplay? = null

    private suspend fun open(target: GlassesDisplay) {
        try {
            target.open()
        } catch (e: CancellationException) {
            // Rethrown so a cancel from close is not counted as a refusal of the glasses.
            throw e
        } catch (e: Exception) {
            refuse("open", e)
            return
        }
        // Cleared only on success; on failure, refuse clears it through close.
        opening = null
        display = target
        logger.info("glasses_display_opened")
        (center.state.value as? VoiceModeState.Live)?.let(content::opened)
        // Tells voice mode the glasses display is up; cleared in [close].
        center.glassesDisplay(true)
        // Cancelling session in close also stops the tap collector and the close watcher below.
        session = scope.launch {
            // Glasses taps and the glasses' own close run beside the paint loop.
            launch { target.actions().collect { perform(it) } }
            launch { target.awaitClosed(); closedOnGlasses() }
            paint(target)
        }
    }

    private suspend fun paint(target: GlassesDisplay) {
        // filterNotNull skips the closed state; conflate keeps only the newest screen while the
        // pacer wait runs.
        screens.filterNotNull().conflate().collect { screen ->
            val wait = pacer.delayMs(System.currentTimeMillis())
            delay(wait)
            // Paint what is current after the wait, not what was captured
            // before it.
            try {
                target.show(screens.value ?: screen)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // close inside refuse cancels session, so the loop ends at its next suspension.
                refuse("show", e); return@collect
            }
            // Only successful shows are reported to the pacer.
            pacer.sent(System.currentTimeMillis())
        }
    }

    private fun glassesOn(): Boolean = (center.state.value as? VoiceModeState.Live)?.sight?.glasses == true

    // The glasses closed the display on their own: stay closed for the rest
    // of the conversation.
    private fun closedOnGlasses() {
        logger.info("glasses_display_closed")
        close()
        // Without this, the next state change would re-open the display.
        refused = true
    }

    // Any display failure ends the attempt: the display stands down and the
    // mirror stays off for this conversation.
    private fun refuse(step: String, e: Exception) {
        logger.warning("glasses_display_failed", mapOf("step" to step, "reason" to e.javaClass.simpleName))
        close()
        refused = true
    }

    private fun close() {
        opening?.cancel(); opening = null
        session?.cancel(); session = null
        display?.close(); display = null
        // A null screen makes paint skip until the next open.
        screens.value = null
        content.closed()
        // Clears the flag set in open.
        center.glassesDisplay(false)
    }

    private companion object {
        // Store key and values of the display setting.
        const val ENABLED_KEY = "glasses.display"
        const val ON = "1"; const val OFF = "0"
    }
}
