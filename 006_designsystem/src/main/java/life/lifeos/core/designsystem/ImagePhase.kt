package life.lifeos.core.designsystem

/** Load state of an image. */
private enum class ImagePhase { Loading, Ready, Failed }
