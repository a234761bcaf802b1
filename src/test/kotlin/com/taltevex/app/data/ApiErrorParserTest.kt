package com.taltevex.app.data

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ApiErrorParserTest {
    @Test
    fun featureGatesReadAsComingSoonButPermissionCodesKeepTheirMessage() {
        val gate = toApiException(403, """{"error":{"code":"feature_disabled","message":"Off"}}""")
        assertEquals("Coming soon", gate.message)
        assertTrue(gate.temporarilyUnavailable)

        val pro = toApiException(403, """{"error":"Forbidden","code":"pro_required"}""")
        assertEquals("Forbidden", pro.message)
        assertEquals("pro_required", pro.errorCode)
        assertFalse(pro.temporarilyUnavailable)

        assertEquals("Server error 500", toApiException(500, "<html>").message)
    }
}
