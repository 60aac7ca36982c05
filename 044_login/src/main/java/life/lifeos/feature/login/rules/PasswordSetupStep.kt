/*
 * Ordered steps of the password flow: Email, Code, Password, Done.
 */
package life.lifeos.feature.login.rules

enum class PasswordSetupStep {
    Email, Code, Password, Done
}
