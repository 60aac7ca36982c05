package life.lifeos.feature.onboarding

/** Unit a [TransferTrim] is counted in. */
enum class TrimUnit { Lines, Chars }
