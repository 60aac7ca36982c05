/*
 * Names the reasons a task-proposal attempt can be refused.
 */
package life.lifeos.feature.tasks.rules

enum class ProposalFailure { CheckSaved, MissingSaved, NotFinished, Storage }
