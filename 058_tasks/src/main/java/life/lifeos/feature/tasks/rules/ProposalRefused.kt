/*
 * Exception that carries a ProposalFailure and uses its enum name as the message.
 */
package life.lifeos.feature.tasks.rules

class ProposalRefused(val failure: ProposalFailure) : Exception(failure.name)
