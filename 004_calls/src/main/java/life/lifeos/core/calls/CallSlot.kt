/*
 * Describes the local telephony slot. anyOf combines several slots into one that is busy or
 * yielding whenever any member is, and that passes every foreign-call step to all members.
 */
package life.lifeos.core.calls

/**
 * The local telephony slot.
 */
interface CallSlot {
    /** True while the slot is busy, whatever holds it. */
    val isCallInProgress: Boolean

    /**
     * Whether the slot is held by a call that yields to a foreign call.
     */
    val yields: Boolean
        get() = false

    /** A live call met [step]. The plain slot ignores this. */
    fun foreignCall(step: ForeignCallStep) {}

    companion object {
        /**
         * Never busy and never yields, and keeps the default foreignCall, which does nothing.
         */
        val idle: CallSlot = object : CallSlot {
            override val isCallInProgress: Boolean = false
        }

        /**
         * A slot held by anything in [slots].
         */
        fun anyOf(vararg slots: CallSlot): CallSlot = object : CallSlot {
            override val isCallInProgress: Boolean
                get() = slots.any { it.isCallInProgress }

            override val yields: Boolean
                get() = slots.any { it.yields }

            override fun foreignCall(step: ForeignCallStep) {
                slots.forEach { it.foreignCall(step) }
            }
        }
    }
}
