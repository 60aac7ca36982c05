package life.lifeos.core.designsystem

/** Layout and animation tuning for the place carousel. */
object PlaceCarousel {

    /** The item gap, taken from the spacing tokens. */
    val gap = Spacing.step3

    /** Opacity of items that are not centred; the centred one is drawn at full opacity. */
    const val idleOpacity = 0.3f

    /** The pagination dots' idle opacity. */
    const val dotIdleOpacity = 0.25f

    /** How long an item's fade takes, in milliseconds. */
    const val fadeMillis = 150

    /** Settle progress threshold for returning. */
    const val returnProgress = 0.45f

    /** Settle progress threshold for settling. */
    const val settleProgress = 0.5f
}
