/*
 * Groups three search callbacks; open receives the chosen MessageSearchHitMessage.
 */
package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.MessageSearchHitMessage

internal class SearchActions(
    val retry: () -> Unit,
    val more: () -> Unit,
    val open: (MessageSearchHitMessage) -> Unit,
)
