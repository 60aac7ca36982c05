package life.lifeos.core.designsystem

/**
 * Which edge of a lane a fade recedes toward. `Top`/`Bottom` are the vertical
 * edges, `Left`/`Right` the horizontal ones.
 */
enum class FadeEdge { Top, Bottom, Left, Right }
