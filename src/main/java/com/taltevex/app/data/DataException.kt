/*
 * Defines the checked exception type for failures in the data package.
 */
package com.taltevex.app.data

class DataException(message: String) : Exception(message)
