package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// The node behind the state layer: collects hover and press interactions from the configured
// source in this node's own coroutine scope and draws a tint whose strength depends on the tone.
internal class StateLayerNode(
    private var config: StateLayerElement,
) : Modifier.Node(),
    DrawModifierNode {
    /**
     * Written by the collector and read in draw; pressed takes precedence over hovered.
     */
    var hovered = false
    var pressed = false

    // The job collecting [StateLayerElement.source]; a new collection cancels the old job.
    private var collecting: Job? = null

    /**
     * Collection runs in the node's coroutineScope, which is cancelled on detach, so each attach
     * starts a fresh collection.
     */
    override fun onAttach() = collect()

    fun reconfigure(next: StateLayerElement) {
        // This compares by identity, so an equal but distinct source instance still restarts
        // collection.
        val sourceChanged = next.source !== config.source
        config = next
        if (sourceChanged) collect()
        // Only a new source needs re-collecting; any other change just needs a redraw.
        invalidateDraw()
    }

    private fun collect() {
        // Cancel first so the old collector cannot overwrite the flags after the reset.
        collecting?.cancel()
        // Reset before listening so the previous source's state is not carried over.
        hovered = false
        pressed = false

        collecting =
            coroutineScope.launch {
                // Track every in-flight enter and press, so overlapping interactions keep the
                // layer on until all of them have ended.
                val entering = mutableListOf<HoverInteraction.Enter>()
                val pressedBy = mutableListOf<PressInteraction.Press>()
                config.source.interactions.collect { interaction ->
                    when (interaction) {
                        is HoverInteraction.Enter -> entering += interaction
                        is HoverInteraction.Exit -> entering -= interaction.enter
                        is PressInteraction.Press -> pressedBy += interaction
                        is PressInteraction.Release -> pressedBy -= interaction.press
                        is PressInteraction.Cancel -> pressedBy -= interaction.press
                    }
                    // Both flags are derived from the lists rather than toggled, so an Exit or
                    // Release whose start was dropped by the reset leaves them false.
                    hovered = entering.isNotEmpty()
                    pressed = pressedBy.isNotEmpty()
                    invalidateDraw()
                }
            }
    }

    override fun ContentDrawScope.draw() {
        // With over, the tint is drawn on top of the content; otherwise it is drawn beneath it.
        if (config.over) drawContent()

        // If Row is both pressed and hovered, the strength is 0.10. Pressed wins even when its
        // strength is 0.
        val strength = when {
            pressed -> config.tone.pressed
            hovered -> config.tone.hover
            else -> 0f
        }
        // With a color alpha of 0.5 and Control hover, the result is 0.5 × 0.08 = 0.04. A strength
        // of zero draws nothing.
        if (strength > 0f) {
            // Tint the configured shape's outline with the color scaled by the tone's strength.
            drawOutline(
                outline = config.shape.createOutline(size, layoutDirection, this),
                color = config.color.copy(alpha = config.color.alpha * strength),
            )
        }

        if (!config.over) drawContent()
    }
}
