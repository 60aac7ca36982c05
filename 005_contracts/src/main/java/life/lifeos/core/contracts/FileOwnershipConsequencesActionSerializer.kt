/*
 * Passes OpenEnumSerializer the mapping from wire string to action, and back through raw.
 */
package life.lifeos.core.contracts

object FileOwnershipConsequencesActionSerializer :
    OpenEnumSerializer<FileOwnershipConsequencesAction>(
        "FileOwnershipConsequencesAction",
        FileOwnershipConsequencesAction.Companion::of,
        { it.raw },
    )
