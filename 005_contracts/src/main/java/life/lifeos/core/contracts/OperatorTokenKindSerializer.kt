/*
 * Hands OpenEnumSerializer two mappings: OperatorTokenKind.of turns a raw string into a kind
 * (Unknown when unlisted), and raw turns a kind back.
 */
package life.lifeos.core.contracts

object OperatorTokenKindSerializer : OpenEnumSerializer<OperatorTokenKind>("OperatorTokenKind", OperatorTokenKind::of, { it.raw })
