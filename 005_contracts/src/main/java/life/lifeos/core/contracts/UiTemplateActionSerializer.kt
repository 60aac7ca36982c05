/*
 * Binds UiTemplateAction to OpenEnumSerializer, which decodes with of and encodes with raw.
 */
package life.lifeos.core.contracts

object UiTemplateActionSerializer : OpenEnumSerializer<UiTemplateAction>(
    "UiTemplateAction",
    UiTemplateAction.Companion::of,
    { it.raw },
)
