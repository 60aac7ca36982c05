package life.lifeos.feature.login

/**
 * Back affordance for a multi-step flow: whether it is enabled and the action it runs.
 */
class StepBack(val enabled: Boolean, val action: () -> Unit)
