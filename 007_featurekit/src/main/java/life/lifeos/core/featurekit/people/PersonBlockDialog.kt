/*
 * Renders the confirmation for a PersonBlockFlow by observing its request, choosing block or
 * unblock strings and test tag from the request's block flag, and wiring the buttons back to the
 * flow's confirm and cancel.
 */
package life.lifeos.core.featurekit.people

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The confirmation the block flow is gated on: shown while [flow] holds a
 * request, nothing otherwise. The negative action cancels the request.
 * The unblock variant carries its own copy.
 */
@Composable
fun PersonBlockDialog(flow: PersonBlockFlow) {
    val request by flow.request.collectAsStateWithLifecycle()
    // Returning early emits nothing, so the dialog disappears on the first recomposition after the
    // request becomes null.
    val current = request ?: return
    // One substitution map fills the person's name into both title and body.
    val name = mapOf("name" to current.target.name)
    val title = if (current.block) StringKeys.peopleBlockConfirmTitle else StringKeys.peopleBlockedUnblockConfirmTitle
    val body = if (current.block) StringKeys.peopleBlockConfirmBody else StringKeys.peopleBlockedUnblockConfirmBody
    val confirm = if (current.block) StringKeys.peopleBlockConfirmAction else StringKeys.peopleBlockUnblock
    val tag = if (current.block) "person-block-confirm" else "person-unblock-confirm"
    // Both callbacks clear the flow's request, so either button closes the dialog; confirm does so
    // before its write starts.
    ConfirmDialog(
        DialogText(
            text(title, name),
            text(body, name),
        ),
        DialogAction(text(confirm), tag, flow::confirm, current.block),
        DialogAction(text(StringKeys.commonCancel), "person-block-cancel", flow::cancel),
        Modifier.testTag("person-block-dialog"),
    )
}
