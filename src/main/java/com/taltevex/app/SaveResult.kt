package com.taltevex.app

/** Result of a save attempt. */
enum class SaveResult { Saved, Refused, Failed }
