package life.lifeos.core.designsystem

/**
 * A step's state. [Unknown] holds a state this client does not recognise.
 */
public sealed interface StepState {
    public data object Done : StepState

    public data object Active : StepState

    public data object Pending : StepState

    public data object Cancelled : StepState

    /**
     * Failed has no look of its own, and StepLook renders it exactly like Done.
     */
    public data object Failed : StepState

    /** A state this client does not know; [raw] keeps its original value. */
    public data class Unknown(
        val raw: String,
    ) : StepState
}
