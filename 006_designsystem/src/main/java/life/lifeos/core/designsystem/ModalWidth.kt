package life.lifeos.core.designsystem

/**
 * The modal window's width: an enum, not a pixel count at the call site.
 */
enum class ModalWidth { S, M, L, Xl, Xxl }
