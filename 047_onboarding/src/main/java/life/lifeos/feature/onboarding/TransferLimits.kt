package life.lifeos.feature.onboarding
