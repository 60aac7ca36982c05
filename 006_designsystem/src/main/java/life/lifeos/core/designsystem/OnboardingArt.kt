package life.lifeos.core.designsystem

/** The onboarding illustrations; [stem] is the name each one's asset is identified by. */
enum class OnboardingArt(internal val stem: String) {
    /**
     * The stem string, not the constant name, identifies each asset.
     */
    Memory("memory"),
    Day("day"),
    Profile("profile"),
    Connect("connect"),
    DayEmpty("day_empty"),
}
