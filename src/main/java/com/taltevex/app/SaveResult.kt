package com.taltevex.app

/** Result of a save attempt. */
internal enum class SaveResult { Saved, Refused, Failed }
