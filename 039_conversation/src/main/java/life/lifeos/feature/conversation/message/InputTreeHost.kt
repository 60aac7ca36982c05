package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import life.lifeos.core.artifacts.UiTreeHost
import life.lifeos.core.artifacts.UiTreePress
import life.lifeos.core.artifacts.UiTreeReadingHost
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.format.TimeFormat
import life.lifeos.feature.conversation.logic.ExecutionInputTree

/**
 * The host for a tree an execution / question needs a person to act on,
 * handed to the shared [life.lifeos.core.artifacts.UiTree] renderer.
 *
 * Reading styles and time formatting come from [reading]; the trusted
 * nodes render through the interactive widgets behind [controls]
 * ([ApprovalControls]'s row, or [ExecutionInputSample] /
 * [ExecutionInputControls] for the `.prompt`). Only the kinds listed in
 * [ExecutionInputTree]'s `trusted` set reach [Trusted].
 */
@Stable
internal class InputTreeHost(
    private val reading: UiTreeReadingHost,
    private val controls: InputControls,
) : UiTreeHost {
    override val press: UiTreePress = Inert
    /**
     * Taken from ExecutionInputTree so this host receives exactly the node kinds that tree marks
     * as trusted.
     */
    override val trusted: Set<String> = ExecutionInputTree.trusted

    @Composable override fun inline(text: String, ink: Color): AnnotatedString = reading.inline(text, ink)

    @Composable override fun time(): TimeFormat = reading.time()

    // A sample prompt shows its example tree; an `Approval` gets the
    // [ApprovalControls] row; every other trusted node renders its editable
    // control via [ExecutionInputControls].
    @Composable
    override fun Trusted(node: UiTrustedNode, modifier: Modifier) {
        // The caller's modifier sits on this Column, so all three branches get the same placement
        // and step2 spacing.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start,
        ) {
            // Tested before the node kind, so an Approval inside a sample prompt renders as part
            // of the sample and never as live approval buttons.
            if (controls.prompt.sample) {
                // The marked example tree: shown as a sample, not as a live
                // form/approval, however its node types read.
                ExecutionInputSample(controls.prompt, node)
            } else if (node is UiTrustedNode.Approval) {
                // The row is driven by the whole controls object, not by this node, so it takes
                // nothing from the node's own fields.
                ApprovalControls(controls)
            } else {
                ExecutionInputControls(controls)
            }
        }
    }
}
