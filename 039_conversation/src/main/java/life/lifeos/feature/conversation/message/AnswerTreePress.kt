package life.lifeos.feature.conversation.message

import life.lifeos.core.artifacts.UiTreePress
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom

/**
 * The app's [UiTreePress] for one structured answer:
 *
 * - [enabled]: whether an ask reaches an agent at all (the composer exists),
 * - [busy]: the node whose choice is in flight,
 * - custom actions are ignored,
 * - location goes through [AnswerPress.shareLocation].
 */
internal class AnswerTreePress(
    private val answer: AnswerPress,
    override val busy: String?,
    private val applies: AnswerApply?,
) : UiTreePress {
    /**
     * This is the same condition under which AnswerPress drops an ask, so a disabled tree never
     * sends.
     */
    override val enabled: Boolean get() = answer.composer != null

    // The confirmed state, when present, is turned into a pending apply that
    // travels with the ask.
    override fun toAssistant(node: String, message: String, state: Map<String, UiValue>?) =
        answer.ask(node, message, state?.let { applies?.of(it) })

    // Custom actions are not handled on the timeline.
    override fun custom(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
    }

    /**
     * The node id is not used. Location is shared for the whole answer.
     */
    override fun shareLocation(node: String) = answer.shareLocation()
}
