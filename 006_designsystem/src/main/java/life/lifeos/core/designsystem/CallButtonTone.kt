/*
 * The four colour tones a call button can take, each resolved by CallButtonLook.of.
 */
package life.lifeos.core.designsystem

enum class CallButtonTone { Default, Selected, Danger, Success }
