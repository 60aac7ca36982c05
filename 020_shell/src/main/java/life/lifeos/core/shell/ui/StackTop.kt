package life.lifeos.core.shell.ui

import life.lifeos.core.shell.navigation.StackEntry

/** What changes on a navigation: the stack depth plus the top entry. */
internal data class StackTop(val depth: Int, val entry: StackEntry?) {
    /**
     * Depth is part of the key, so a route at depth 2 and at depth 3 gives different keys. With no
     * entry, depth 2 gives "2:null".
     */
    val key: String get() = "$depth:${entry?.route}"
}
