/*
 * One row of a transfer view: a label and its count, already as text.
 */
package life.lifeos.core.designsystem

internal class TransferLine(val label: String, val count: String)
