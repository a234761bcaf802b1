package com.taltevex.app.ui.share

/** Shorts options together with a time. */
class ShortsTarget(val options: ShortsOptions, val time: Double)
