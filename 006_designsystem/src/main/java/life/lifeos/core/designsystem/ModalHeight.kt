package life.lifeos.core.designsystem

/**
 * The modal window's height — an enum, never a pixel count (the same seam as [ModalWidth]).
 */
enum class ModalHeight { Tall, Fit, Capped }
