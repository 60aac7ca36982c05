package life.lifeos.core.featurekit

/** The account choices together with the revision they were read at. */
class AccountSnapshot(val choices: AccountChoices, val revision: String)
