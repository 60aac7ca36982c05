package life.lifeos.core.designsystem

/**
 * Width classification for adaptive layouts, measured in density-independent
 * pixels (dp).
 */
enum class WindowWidthClass {
    /** Below 600dp. */
    Compact,

    /** 600–839dp. */
    Medium,

    /** 840dp and wider. */
    Expanded,
    ;

    /** True on Medium and Expanded. */
    val isRegular: Boolean get() = this != Compact

    companion object {
        private const val MEDIUM_MIN_WIDTH_DP = 600f
        private const val EXPANDED_MIN_WIDTH_DP = 840f

        /** Classifies a window width, given in dp — see [windowWidthDp]. */
        fun fromWidth(widthDp: Float): WindowWidthClass = when {
            // Checked widest first: any width at or above 840 also passes the 600 test, so
            // swapping these branches would never yield Expanded.
            widthDp >= EXPANDED_MIN_WIDTH_DP -> Expanded
            widthDp >= MEDIUM_MIN_WIDTH_DP -> Medium
            else -> Compact
        }
    }
}
