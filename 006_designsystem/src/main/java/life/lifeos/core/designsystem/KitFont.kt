package life.lifeos.core.designsystem

/** The two typefaces LifeOS ships, each with its file name. */
enum class KitFont(val fileName: String) {
    /**
     * fileName differs from the constant name: lowercase, with underscores.
     */
    Inter("inter"),
    GeistMono("geist_mono"),
}
