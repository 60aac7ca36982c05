package life.lifeos.core.strings

/** A typed failure detail: a string, number or bool scalar, never Any. */
public sealed interface FailureDetail {
    /**
     * This nested String shadows kotlin.String, so the payload type is written qualified.
     */
    public data class String(val value: kotlin.String) : FailureDetail
    public data class Number(val value: Double) : FailureDetail
    public data class Bool(val value: Boolean) : FailureDetail
}
