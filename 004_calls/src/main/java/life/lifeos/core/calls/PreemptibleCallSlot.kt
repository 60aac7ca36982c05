package life.lifeos.core.calls

/**
 * A call slot that yields to a foreign call. By default it reports no call in progress and
 * yields; [foreignCall] has no default, so each implementation decides how to concede.
 */
interface PreemptibleCallSlot : CallSlot {

    override val isCallInProgress: Boolean get() = false

    override val yields: Boolean get() = true

    /**
     * Abstract here, so every implementer must define it even if CallSlot gives a body.
     */
    override fun foreignCall(step: ForeignCallStep)
}
