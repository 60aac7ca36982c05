/*
 * Two catalog keys, built from names, for the free-allowance balance text and its note.
 */
package life.lifeos.core.strings

/** The balance copy while credits are only the free allowance: the amount (a plural on `count`) and its note. */
public object FreeCreditsStub {
    public val amount: StringKey = StringKey("freeCreditsAmount")
    public val note: StringKey = StringKey("freeCreditsNote")
}
