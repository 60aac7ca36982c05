package life.lifeos.feature.conversation.logic

/**
 * What the timeline shows at its end in an onboarding room, as decided by
 * [OnboardingRoom.feedEnd].
 */
enum class OnboardingFeedEnd {
    /** The consent prompt pinned to the end of the content. */
    Consent,

    /** The room still awaits its first turn and no execution is busy. */
    Typing,
}
