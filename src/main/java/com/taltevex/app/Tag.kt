package com.taltevex.app

/** Marker type attached to a [Banner]. */
interface Tag
