/*
 * Guards a task proposal kept in a ProposalJournal. attempt reads the journal and either refuses,
 * reuses the saved CreateTaskProposal or builds a new one, then saves whatever it returns.
 * prepareNew clears the journal only once the server proposal is terminal, and recoveryKey picks
 * the clientRequestId to resume.
 */
package life.lifeos.feature.tasks.rules

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus

/**
 * 任务提议法则。
 */
object ProposalRules {
    val pollInterval: Duration = 2.seconds

    /** 仍在进行中：排队或执行。 */
    fun isPending(proposal: TaskProposal?): Boolean =
        proposal?.status == TaskProposalStatus.Queued || proposal?.status == TaskProposalStatus.Running

    /** 已进入终态（完成 / 失败 / 不确定）。 */
    fun isTerminal(proposal: TaskProposal?): Boolean = when (proposal?.status) {
        TaskProposalStatus.Completed,
        TaskProposalStatus.Failed,
        TaskProposalStatus.Uncertain -> true
        else -> false
    }

    /** 在这些状态下可释放日记中保存的提议。 */
    fun releasesJournal(status: TaskProposalStatus): Boolean = when (status) {
        TaskProposalStatus.Completed, TaskProposalStatus.Uncertain -> true
        else -> false
    }

    fun attempt(
        journal: ProposalJournal,
        instruction: String,
        reuse: Boolean,
        newKey: () -> String,
    ): CreateTaskProposal {
        val saved = journal.read()
        // A saved attempt blocks a fresh one unless the caller asks to reuse it, and reuse needs
        // something saved.
        if (saved != null && !reuse) throw ProposalRefused(ProposalFailure.CheckSaved)
        if (reuse && saved == null) throw ProposalRefused(ProposalFailure.MissingSaved)
        val attempt = saved ?: CreateTaskProposal(
            clientRequestId = newKey(),
            instruction = instruction.trim(),
        )
        // Saved before returning, so the same clientRequestId survives a retry; a reused attempt
        // keeps its original instruction and ignores the new one.
        journal.save(attempt)
        return attempt
    }

    fun prepareNew(journal: ProposalJournal, current: TaskProposal?) {
        if (current != null && !isTerminal(current)) throw ProposalRefused(ProposalFailure.NotFinished)
        // With current null, isTerminal is false, so any saved attempt refuses.
        if (journal.read() != null && !isTerminal(current)) throw ProposalRefused(ProposalFailure.CheckSaved)
        journal.clear()
    }

    /** 应恢复的幂等键：优先取已保存的提议，其次取仍在进行中的服务器提议。 */
    fun recoveryKey(saved: CreateTaskProposal?, server: TaskProposal?): String? = when {
        saved != null -> saved.clientRequestId
        isPending(server) -> server?.clientRequestId
        else -> null
    }
}
