package life.lifeos.core.featurekit.people

/** The contact a block confirm prompt is about. */
data class BlockTarget(
    val personId: String,
    val name: String,
)
