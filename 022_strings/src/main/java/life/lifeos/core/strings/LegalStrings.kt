/*
 * Groups the legal-copy keys in one place: the sign-in consent prefix and terms reuse StringKeys
 * entries, while the remaining keys are built from names.
 */
package life.lifeos.core.strings

/** The legal-document copy: the sign-in consent and the settings links. */
public object LegalStrings {
    public val consentPrefix: StringKey = StringKeys.authLoginLegalPrefix
    public val consentTerms: StringKey = StringKeys.authLoginLegalTerms
    /**
     * Built by name rather than taken from StringKeys.
     */
    public val consentRequired: StringKey = StringKey("legalConsentRequired")
    public val settingsGroup: StringKey = StringKey("legalSettingsGroup")
    public val settingsTerms: StringKey = StringKey("legalSettingsTerms")
    public val settingsPrivacy: StringKey = StringKey("legalSettingsPrivacy")
}
