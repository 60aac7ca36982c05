package life.lifeos.core.artifacts

/**
 * Whether a view may go live: the [program] it runs with, or the [refusal] reason it gets none.
 */
class UiLiveVerdict(val program: UiLiveProgram?, val refusal: FallbackReason?)
