package life.lifeos.core.designsystem

/**
 * Responsive typography scale band, chosen from the available width.
 */
enum class TypeScale {
    /** Below 960dp. */
    Base,

    /** 960dp up to 1440dp. */
    Wide,

    /** 1440dp and wider. */
    ExtraWide,
    ;

    companion object {
        /** Pick the scale band from the available width in dp. */
        fun fromWidth(widthDp: Float): TypeScale =
            when {
                // The widest band is tested first, because reversing the order would send 1500dp
                // to Wide. Exactly 960f gives Wide, and 1440f gives ExtraWide.
                widthDp >= 1440f -> ExtraWide
                widthDp >= 960f -> Wide
                else -> Base
            }
    }
}
