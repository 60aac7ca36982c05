package life.lifeos.core.contracts
