/*
 * Defines the three provider mark kinds as a fixed enum.
 */
package life.lifeos.core.designsystem

/**
 * Ordinals follow declaration order: Google 0, Apple 1, Telegram 2.
 */
enum class ProviderMarkKind { Google, Apple, Telegram }
