/*
 * Builds the serializer from the type name, MailLabelRole.of and raw.
 */
package life.lifeos.core.contracts

object MailLabelRoleSerializer : OpenEnumSerializer<MailLabelRole>("MailLabelRole", MailLabelRole.Companion::of, MailLabelRole::raw)
