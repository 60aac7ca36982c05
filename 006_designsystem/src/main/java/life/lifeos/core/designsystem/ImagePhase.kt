package life.lifeos.core.designsystem

/** Load state of an image. */
internal enum class ImagePhase { Loading, Ready, Failed }
