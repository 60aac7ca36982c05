package life.lifeos.core.designsystem

/** Where the keycap sits — they read differently on ink than on paper. */
enum class KbdTone {
    /**
     * Translucent inverse-ink fill with inverse text and no border.
     */
    OnDark,
    OnLight,
}
