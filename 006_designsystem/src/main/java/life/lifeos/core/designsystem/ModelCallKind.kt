package life.lifeos.core.designsystem

/**
 * What a model call shows: either a step with its [StepState], or an opinion with its [OpinionText].
 */
sealed interface ModelCallKind {
    /**
     * Sealed, so a `when` over a kind covers both cases without else.
     */
    data class Step(val state: StepState) : ModelCallKind
    data class Opinion(val text: OpinionText) : ModelCallKind
}
