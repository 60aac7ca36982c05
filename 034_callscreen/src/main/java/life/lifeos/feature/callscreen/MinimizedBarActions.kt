package life.lifeos.feature.callscreen

/** The bar's two tap targets. */
class MinimizedBarActions(val expand: () -> Unit, val end: () -> Unit)
