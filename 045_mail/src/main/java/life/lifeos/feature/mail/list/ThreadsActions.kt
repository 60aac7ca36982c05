/*
 * Bundles list actions with a String callback and a compose callback.
 */
package life.lifeos.feature.mail.list

class ThreadsActions(
    val list: ListActions,
    val type: (String) -> Unit,
    val compose: () -> Unit,
)
