package life.lifeos.core.designsystem

/**
 * The position of a step within a multi-step sheet flow.
 */
data class SheetStep(val current: Int, val total: Int)
