/*
 * Holds the callbacks for agent selection and for submitting with an open action.
 */
package life.lifeos.core.featurekit.telegramgroups

class ConnectSheetCalls(
    val onAgent: (String?) -> Unit,
    val submit: (onOpen: () -> Unit) -> Unit,
)
