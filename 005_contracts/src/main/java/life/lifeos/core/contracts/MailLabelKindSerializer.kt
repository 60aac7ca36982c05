/*
 * Hooks MailLabelKind into OpenEnumSerializer, with of for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

object MailLabelKindSerializer : OpenEnumSerializer<MailLabelKind>(
    "MailLabelKind",
    decode = MailLabelKind::of,
    rawOf = MailLabelKind::raw,
)
