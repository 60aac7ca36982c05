package life.lifeos.core.featurekit.people

/** The block or unblock transition a confirm prompt is asking about. */
data class BlockRequest(
    val target: BlockTarget,
    /** True to block, false to unblock. */
    val block: Boolean,
)
