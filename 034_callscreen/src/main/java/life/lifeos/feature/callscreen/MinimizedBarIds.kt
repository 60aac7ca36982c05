package life.lifeos.feature.callscreen

/**
 * The bar's stable hook ids. `root` is an optional explicit root id.
 */
class MinimizedBarIds(
    val expand: String,
    val end: String,
    val root: String? = null,
)
