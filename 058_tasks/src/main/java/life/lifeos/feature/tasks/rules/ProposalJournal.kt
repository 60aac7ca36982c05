/*
 * Storage for one proposal attempt that can be read, saved or cleared.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.CreateTaskProposal

interface ProposalJournal {
    fun read(): CreateTaskProposal?
    fun save(attempt: CreateTaskProposal)
    fun clear()
}
