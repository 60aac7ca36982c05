package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A one-shot slot that "aims" the next open of the Conversation screen at a
 * specific message. [aim] sets the target; [consume] clears it, so opening
 * the same room again afterwards (without a fresh [aim]) opens the normal way.
 */
class FocusSlot {
    /**
     * Null means nothing is aimed; a new collector of the StateFlow gets the current target
     * immediately.
     */
    private val mutableTarget = MutableStateFlow<FocusTarget?>(null)
    val target: StateFlow<FocusTarget?> = mutableTarget.asStateFlow()

    /**
     * Keep the returned instance for consume, because another FocusTarget with the same messageId
     * clears nothing.
     */
    fun aim(messageId: String): FocusTarget {
        val target = FocusTarget(messageId)
        mutableTarget.value = target
        return target
    }

    /** Clears [spent] only if it's still current — an older target consumed
     *  after a newer one was aimed mustn't wipe the newer target out. */
    fun consume(spent: FocusTarget) {
        mutableTarget.compareAndSet(spent, null)
    }
}
