/*
 * Plugs the action's of() parser and raw accessor into OpenEnumSerializer under the serial name
 * RepositoryTaskLinkCommandReceiptAction.
 */
package life.lifeos.core.contracts

public object RepositoryTaskLinkCommandReceiptActionSerializer :
    OpenEnumSerializer<RepositoryTaskLinkCommandReceiptAction>(
        "RepositoryTaskLinkCommandReceiptAction",
        RepositoryTaskLinkCommandReceiptAction::of,
        { it.raw },
    )
