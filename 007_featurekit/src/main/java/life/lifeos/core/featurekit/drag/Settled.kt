package life.lifeos.core.featurekit.drag

// How a drag ended.
private enum class Settled {
    Lost,
    Released,
    Moved,
}
