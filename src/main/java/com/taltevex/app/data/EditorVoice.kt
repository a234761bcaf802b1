package com.taltevex.app.data

import com.taltevex.app.model.PerformanceLink
import kotlinx.serialization.Serializable

// 앱이 조립하는 보컬 한 층. 공개 여부와 공유 연결, 노래연습 녹음 여부를 함께 가진다.
@Serializable
data class EditorVoice(
    val id: String,
    val name: String,
    val visible: Boolean = true,
    val file: String,
    val volume: Float = 1f,
    val sharing: PerformanceLink? = null,
    val recordedInSing: Boolean? = null,
)
