package life.lifeos.core.featurekit.telegramgroups

/** Best-effort agent name for a bound group row. Bindings carry only the agent id, so the row
 * label resolves the bound agent name when that agent is one of the room's readable agents.
 * A binding without an agent id shows the personal main agent.
 */
data class BindingNames(val agent: String?) {
    /**
     * An agent of null shows no name, as when the row has no binding.
     */
    companion object {
        /** Fallback when there is no binding. */
        val Unknown: BindingNames = BindingNames(agent = null)
    }
}
