package life.lifeos.feature.settings.integrations

/** Where an integration stands on the way to being usable.
 *
 * Read it as "what is left to finish setting this up?", not "is it connected?". */
enum class IntegrationStage { Revoked, AwaitingConnect, SelectionPending, ClaimPending, Ready }
