package life.lifeos.core.artifacts

/** Position of one bar in a grouped bar layout. */
internal data class BarPlace(val index: Int, val count: Int, val series: Int, val seriesCount: Int)
