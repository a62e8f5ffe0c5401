/*
 * Ascending risk tiers, whose ordinals are compared to sort positions and detect rises.
 */
package com.meldetra.domain

enum class Level { Safe, Caution, Danger }
