/*
 * Holds the retry and close callbacks a caller supplies, as plain function values.
 */
package life.lifeos.feature.workspacepreparation

class PreparationActions(
    val retry: () -> Unit,
    val close: () -> Unit,
)
