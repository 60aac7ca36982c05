/*
 * Password hint states; each carries a short string key for tests.
 */
package life.lifeos.feature.login.rules

enum class NewPasswordHint(val testKey: String) { Idle("idle"), Fits("met"), OutOfRange("unmet") }
