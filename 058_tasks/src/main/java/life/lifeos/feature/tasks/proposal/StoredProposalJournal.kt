/*
 * Keeps one task execution's proposal attempt as JSON in per-account storage, where it can be read
 * back, overwritten or cleared. Read and save both check the attempt with ProposalAttemptFormat.
 * Text that won't decode or validate, and attempts that fail validation before saving, are logged
 * with the key name and raised as ProposalRefused(Storage). Read returns null only when no entry
 * exists.
 */
package life.lifeos.feature.tasks.proposal

import kotlinx.serialization.SerializationException

import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.rules.ProposalAttemptFormat
import life.lifeos.feature.tasks.rules.ProposalFailure
import life.lifeos.feature.tasks.rules.ProposalJournal
import life.lifeos.feature.tasks.rules.ProposalRefused

/** The proposal attempt of one task execution, kept in the per-account store under a key for its
 * room and execution. */
internal class StoredProposalJournal(
    private val storage: AccountDefaults,
    scope: TaskScope,
    private val logger: Logger,
) : ProposalJournal {
    /**
     * Each room and execution pair gets its own entry: for example, room r1 and execution e7 give
     * taskProposal.v1.r1.e7.
     */
    private val key: AccountKey = AccountKey.account("taskProposal.v1.${scope.roomId}.${scope.executionId}")

    override fun read(): CreateTaskProposal? {
        val stored = storage.string(key) ?: return null
        val attempt = try {
            contractJson.decodeFromString(CreateTaskProposal.serializer(), stored)
        } catch (unreadable: SerializationException) {
            null
        }
        if (attempt == null || !ProposalAttemptFormat.isValid(attempt)) {
            logger.warning("proposal_journal_unreadable", mapOf("key" to key.name))
            throw ProposalRefused(ProposalFailure.Storage)
        }
        return attempt
    }

    override fun save(attempt: CreateTaskProposal) {
        if (!ProposalAttemptFormat.isValid(attempt)) {
            logger.warning("proposal_journal_unwritable", mapOf("key" to key.name))
            throw ProposalRefused(ProposalFailure.Storage)
        }
        storage.set(contractJson.encodeToString(CreateTaskProposal.serializer(), attempt), key)
    }

    /**
     * Setting null empties the entry, so a later read returns null. The cast selects the String
     * overload of set.
     */
    override fun clear() = storage.set(null as String?, key)
}
