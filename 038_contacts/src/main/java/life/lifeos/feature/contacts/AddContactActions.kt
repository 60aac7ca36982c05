/*
 * Bundles the edit, add and retry callbacks into one value that can be passed around together.
 */
package life.lifeos.feature.contacts

class AddContactActions(
    val edit: (String) -> Unit,
    val add: (String) -> Unit,
    val retry: () -> Unit,
)
