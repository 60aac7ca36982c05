/*
 * Models onboarding steps as an open set: each known step is a singleton that carries its wire
 * string, and any other string is kept as is in Unknown. OnboardingStepSerializer reads strings in
 * through the companion's of() and writes them out through raw, so a value that is read and
 * written back keeps its original string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = OnboardingStepSerializer::class)
public sealed interface OnboardingStep {
    /**
     * Exact string used on the wire. of() matches it case-sensitively against the entries in
     * known.
     */
    public val raw: String

    public data object MemoryReview : OnboardingStep {
        override val raw: String = "memory_review"
    }

    public data object MemoryFix : OnboardingStep {
        override val raw: String = "memory_fix"
    }

    public data object FirstTasks : OnboardingStep {
        override val raw: String = "first_tasks"
    }

    public data object ProfileIntro : OnboardingStep {
        override val raw: String = "profile_intro"
    }

    public data object QuestionOccupation : OnboardingStep {
        override val raw: String = "question_occupation"
    }

    public data object QuestionPriority : OnboardingStep {
        override val raw: String = "question_priority"
    }

    public data object Connect : OnboardingStep {
        override val raw: String = "connect"
    }

    public data object TasksWithoutConnect : OnboardingStep {
        override val raw: String = "tasks_without_connect"
    }

    public data object FirstResult : OnboardingStep {
        override val raw: String = "first_result"
    }

    public data object Finish : OnboardingStep {
        override val raw: String = "finish"
    }

    public data object FinishWithoutConnect : OnboardingStep {
        override val raw: String = "finish_without_connect"
    }

    /**
     * Holds any string that matches no entry in known. For example, of("Finish") gives
     * Unknown("Finish") because matching is case-sensitive.
     */
    public data class Unknown(
        override val raw: String,
    ) : OnboardingStep

    public companion object {
        // Steps this build knows about. `of()` matches by raw value, so
        // unrecognised values fall through to `Unknown`.
        public val known: List<OnboardingStep> = listOf(
            MemoryReview,
            MemoryFix,
            FirstTasks,
            ProfileIntro,
            QuestionOccupation,
            QuestionPriority,
            Connect,
            TasksWithoutConnect,
            FirstResult,
            Finish,
            FinishWithoutConnect,
        )

        /**
         * Scans known in list order, so of("connect") returns Connect. A new step object that is
         * not added to known still decodes as Unknown.
         */
        public fun of(raw: String): OnboardingStep = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
