/*
 * Moves the video position by dragging and converts pixel drag offsets into fractions of the view
 * width and height taken from zoomState. Each move calls setPosition with the new coordinates, and
 * both drag end and drag cancel repeat the current posX and posY with a third argument of true.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** K 练视频拖动手势：按视图宽高换算拖动量移动位置，拖动结束或取消时提交当前位置。 */
internal class ZoomGestureHandler(
    private val viewModel: SingViewModel,
    private val zoomState: State<Pair<Float, Float>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // For example, a view width of 1000, posX of 0.2 and a 50-pixel drag to the right give
        // 0.25; a zero or negative width or height leaves that axis unchanged.
        detectDragGestures(
            onDragEnd = {
                viewModel.videoTakes.setPosition(
                    viewModel.videoTakes.posX, viewModel.videoTakes.posY, true
                )
            },
            onDragCancel = {
                viewModel.videoTakes.setPosition(
                    viewModel.videoTakes.posX, viewModel.videoTakes.posY, true
                )
            },
            onDrag = { center, offset ->
                center.consume()
                val (vw, vh) = zoomState.value
                val takes = viewModel.videoTakes
                val dxFactor = if (vw > 0f) viewModel.videoTakes.posX + offset.x / vw
                               else viewModel.videoTakes.posX
                val dyFactor = if (vh > 0f) viewModel.videoTakes.posY + offset.y / vh
                               else viewModel.videoTakes.posY
                takes.setPosition(dxFactor, dyFactor)
            },
        )
    }
}
