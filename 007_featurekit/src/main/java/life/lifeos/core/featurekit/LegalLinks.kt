package life.lifeos.core.featurekit

/** The public pages for the legal documents and support. */
public object LegalLinks {
    /**
     * Public const values are inlined into callers, so changes need them recompiled.
     */
    public const val TERMS: String = "https://lifeos.example/terms/"
    public const val PRIVACY: String = "https://lifeos.example/privacy/"
    public const val SUPPORT: String = "https://lifeos.example/support/"
}
