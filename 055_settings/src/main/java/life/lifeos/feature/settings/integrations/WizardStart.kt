package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.HermesIntegration

/**
 * Where a fresh wizard should open: the integration to re-open, or null.
 */
public class WizardStart(val integration: HermesIntegration?)
