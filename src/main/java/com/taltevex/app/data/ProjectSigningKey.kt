package com.taltevex.app.data

// 프로젝트 서명에 쓰는 비밀 바이트와 인증서.
data class ProjectSigningKey(
    val secret: ByteArray,
    val certificate: ProjectCertificate,
)
