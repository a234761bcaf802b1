package com.taltevex.app.data

// The practice figures in the form the cards call them (`practice.streak(today)`).

fun Practice.streak(today: String): Int = streak(this, today)

fun Practice.secondsOnDay(today: String): Double = secondsOnDay(this, today)

fun Practice.weekActivity(today: String): List<Boolean> = weekActivity(this, today)
