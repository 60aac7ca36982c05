package life.lifeos.core.designsystem

/**
 * What fit on the width the row was given.
 */
enum class LiveStatusFit { Line, Stacked, Wrapped }
