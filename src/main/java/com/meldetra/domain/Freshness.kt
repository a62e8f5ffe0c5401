/*
 * Grades from freshness(): Fresh up to 30 s, Stale to 120 s, otherwise Unknown.
 */
package com.meldetra.domain

enum class Freshness { Fresh, Stale, Unknown }
