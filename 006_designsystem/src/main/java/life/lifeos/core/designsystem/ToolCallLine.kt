package life.lifeos.core.designsystem

/**
 * A line of the tool-call log as data, not strings: a [Call] for a step with its
 * spoken text, or a [Reply] carrying text. [Reply.id] identifies the reply.
 */
sealed interface ToolCallLine {
    /**
     * Data classes, so lines with equal fields compare equal.
     */
    data class Call(val step: StepItem, val spoken: String) : ToolCallLine

    data class Reply(val id: String, val text: String) : ToolCallLine
}
