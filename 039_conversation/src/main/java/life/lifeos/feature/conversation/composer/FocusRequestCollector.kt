/*
 * Collects a flow of Unit signals and turns every emission into a focus request on the given
 * requester.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.flow.FlowCollector

private class FocusRequestCollector(
    private val focus: FocusRequester,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        focus.requestFocus()
    }
}
