/*
 * Gives OpenEnumSerializer a name, the of lookup and the raw accessor, linking actions to their
 * strings.
 */
package life.lifeos.core.contracts

object HermesChatRequestActionSerializer :
    OpenEnumSerializer<HermesChatRequestAction>(
        "HermesChatRequestAction",
        HermesChatRequestAction.Companion::of,
        { it.raw },
    )
