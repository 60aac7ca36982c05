/*
 * Holds the callbacks for toggling an agent, toggling main and agreeing, plus a picker recovery.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.contracts.AgentSummary

class PublicationCalls(
    val onToggle: (AgentSummary) -> Unit,
    val onToggleMain: () -> Unit,
    val onAgree: (Boolean) -> Unit,
    val recovery: PickerRecovery
)
