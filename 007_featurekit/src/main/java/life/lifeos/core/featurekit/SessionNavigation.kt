/*
 * Returns the app to its root when a session ends, dismissing anything presented first; it does
 * nothing without a navigator.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.navigation.Navigator

/** Navigation's part of a session: on its end, back to the signed-out baseline. */
class SessionNavigation(private val navigator: () -> Navigator?) {
    fun end() {
        val current = navigator() ?: return
        current.dismissPresented()
        current.backToRoot()
    }
}
