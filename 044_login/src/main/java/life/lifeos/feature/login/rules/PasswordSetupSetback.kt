/*
 * Whether a refusal code sent the flow back: none, or expired proof.
 */
package life.lifeos.feature.login.rules

enum class PasswordSetupSetback { None, ProofExpired }
