package life.lifeos.core.designsystem

/**
 * App-level accent theme. Each theme is identified by its lowercase
 * [rawValue].
 */
enum class AccentTheme(val rawValue: String) {
  Neutral("neutral"),
  Orange("orange"),
  Blue("blue"),
  Indigo("indigo"),
  Violet("violet"),
  Pink("pink"),
  Teal("teal"),
  Green("green"),
  ;

  /**
   * The lookup in of is case-sensitive: "Blue" or a null input gives null, not Default.
   */
  companion object {
    /** The theme used when none has been chosen. */
    val Default: AccentTheme = Blue

    /** Looks up a theme by its lowercase raw value. Returns null for unknown values. */
    fun of(raw: String?): AccentTheme? = entries.firstOrNull { it.rawValue == raw }
  }
}
