/*
 * Decodes strings through of and encodes each reason as its raw text.
 */
package life.lifeos.core.contracts

public object ConnectorCompletionReasonSerializer : OpenEnumSerializer<ConnectorCompletionReason>(
    "ConnectorCompletionReason",
    ConnectorCompletionReason::of,
    { it.raw },
)
