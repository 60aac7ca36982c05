package life.lifeos.feature.conversation.logic

/**
 * How the composer slot renders in an onboarding room, as decided by
 * [OnboardingRoom.composer].
 */
enum class OnboardingComposer {
    /** No consent prompt applies: the composer is shown. */
    Shown,

    /** A consent prompt is presentable and not declined: the composer is hidden. */
    Hidden,

    /** The consent prompt was declined. */
    Declined,
}
