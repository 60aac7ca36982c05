package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode

/**
 * One held artifact the tree points at by id. The node only validates
 * its claim against the held set.
 */
object UiAttachmentNode {
    const val TYPE = "Attachment"

    fun id(node: UiNode): String = node.text("id")

    /**
     * The reason the held set cannot honor this claim, or null when the
     * claim is honorable. Children, an action, a bind or a missing id
     * share one refusal.
     */
    fun refusal(node: UiNode, held: Set<String>): FallbackReason? = when {
        // Structural faults are checked before membership, so a malformed node whose id is held
        // still yields TreeInvalid, not null.
        node.children != null ||
            node.action != null ||
            node.bind != null ||
            id(node).isEmpty() -> FallbackReason.TreeInvalid
        id(node) in held -> null
        else -> FallbackReason.AttachmentUnavailable
    }
}
