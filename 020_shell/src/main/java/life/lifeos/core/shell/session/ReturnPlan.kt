package life.lifeos.core.shell.session

/**
 * What a return from background calls for: whether to recheck the route
 * and whether to freshen.
 */
data class ReturnPlan(val recheckRoute: Boolean, val freshen: Boolean)
