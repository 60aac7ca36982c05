package life.lifeos.core.featurekit

/**
 * An action offered by the navigation drawer; calling [invoke] runs the wrapped handler.
 */
class NavigationDrawerAction(private val handler: () -> Unit) {
    /**
     * As an operator, an action value is called directly as action().
     */
    operator fun invoke() = handler()
}
