package life.lifeos.feature.roomdetails.screens

/**
 * The known agent's management actions; each is null when it is not offered, and [any] tells
 * whether at least one is.
 */
internal class AgentActions(
    val busy: Boolean,
    val remove: (() -> Unit)?,
    val dmHistory: (() -> Unit)?,
) {
    /**
     * Ignores busy; true only when at least one action is non-null.
     */
    val any: Boolean get() = remove != null || dmHistory != null
}
