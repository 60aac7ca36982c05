/*
 * Names the two actions a secret request run can take: Fill or Revoke.
 */
package life.lifeos.feature.secretrequestartifact

enum class SecretRequestRun { Fill, Revoke }
