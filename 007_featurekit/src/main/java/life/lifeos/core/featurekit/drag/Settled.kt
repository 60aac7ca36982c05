package life.lifeos.core.featurekit.drag

// How a drag ended.
internal enum class Settled {
    Lost,
    Released,
    Moved,
}
