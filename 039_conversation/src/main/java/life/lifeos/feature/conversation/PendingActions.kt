/*
 * Bundles three callbacks, each receiving the OutgoingMessage it acts on.
 */
package life.lifeos.feature.conversation

import life.lifeos.core.sync.OutgoingMessage

internal class PendingActions(
    val retry: (OutgoingMessage) -> Unit,
    val discard: (OutgoingMessage) -> Unit,
    val openMenu: (OutgoingMessage) -> Unit,
)
