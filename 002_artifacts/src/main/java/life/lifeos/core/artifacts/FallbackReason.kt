/*
 * Lists the reasons an artifact falls back from its renderer. Each case carries the snake_case
 * string that FallbackReporter logs and uses in its de-duplication key.
 */
package life.lifeos.core.artifacts

enum class FallbackReason(val rawValue: String) {
    UnknownType("unknown_type"),
    SchemaTooNew("schema_too_new"),
    RendererDisabled("renderer_disabled"),
    PayloadInvalid("payload_invalid"),
    UnknownBlock("unknown_block"),
    UnknownAction("unknown_action"),
    UnknownNode("unknown_node"),
    UnknownCapability("unknown_capability"),
    TreeInvalid("tree_invalid"),
    TreeTooLarge("tree_too_large"),
    AttachmentUnavailable("attachment_unavailable"),
}
