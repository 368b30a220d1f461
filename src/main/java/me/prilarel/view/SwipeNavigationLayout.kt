/*
 * A FrameLayout that draws a filled bulge pulled out from one of its four edges when the user
 * drags from the middle band of that edge, with a square icon clipped inside the bulge. Touch
 * events go through onInterceptTouchEvent and onTouchEvent into a GestureDetector, whose inner
 * listener records the drag point, the direction and the isOver flags. onDraw reads those fields
 * to build a cubic Bezier path, and the draw methods clamp touchX and touchY in place. On
 * ACTION_UP a ValueAnimator moves the point back to the edge, and the listener is called on taps
 * over an open icon and once when a drag passes its threshold.
 */
package me.prilarel.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import me.prilarel.view.SwipeNavigationLayout.SwipeDirection.*
import me.prilarel.view.SwipeNavigationLayout.Side.BOTTOM
import me.prilarel.view.SwipeNavigationLayout.Side.LEFT
import me.prilarel.view.SwipeNavigationLayout.Side.RIGHT
import me.prilarel.view.SwipeNavigationLayout.Side.TOP
import me.prilarel.view.swipenavigationlayout.R
import kotlin.math.max
import kotlin.math.min

/**
 * Band sizes, icon size and rects are recomputed in onSizeChanged, so the field defaults apply
 * only before the first layout pass.
 */
open class SwipeNavigationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    enum class SwipeDirection { NONE, LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP }
    enum class Side { NONE, LEFT, RIGHT, TOP, BOTTOM }

    private var centerX = 0f
    private var centerY = 0f
    /**
     * Set to min(w, h) / 4 after layout; directionAt uses it as the half-length of the start band
     * along an edge, centred on the middle. On a 1080x1920 view it is 270, so a left swipe must
     * start with y between 690 and 1230.
     */
    open var draggableDistanceWide = 200
    /**
     * Also min(w, h) / 4 after layout; this is the depth of the start band measured inward from
     * the edge, so a left swipe on a 1080-wide view must start at x < 270.
     */
    open var draggableDistanceHeight = 100

    /**
     * Farthest the bulge tip may reach from its edge: the draw methods clamp the touch point to
     * it, the isOver flags compare against it, and onSizeChanged keeps it at least iconSize.
     */
    open var maxDistanceHeight = 200f
    open var defaultIconWidth = 200f
    open var iconSize = 200f
    /**
     * Ratio of iconSize to bitmap width; each draw*Bitmap method sets it for its own bitmap
     * before scaling, as icons may differ in width.
     */
    private var iconScale = 1f
    /**
     * Distance from the tip to the Bezier control points, recomputed on each draw and never below
     * iconSize.
     */
    private var controlOffset = 0f

    private var gestureListener: GestureDetector.SimpleOnGestureListener
    private var gestureDetector: GestureDetectorCompat

    private var touchX: Float = 0f
    private var touchY: Float = 0f
    private var touchedSide = Side.NONE
    private var isTouching: Boolean = false
    private var isThresholdRaised = false
    /**
     * Set on every scroll event and left unchanged on ACTION_UP, so the restore animation and
     * later redraws still know which edge to draw.
     */
    var direction: SwipeDirection = NONE

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val animator = ValueAnimator()

    var iconClickListener: OnIconClickListener? = null

    var leftDrawable: Bitmap? = null
        set(value) {
            // Only a non-null square bitmap that differs from the current one is accepted, and
            // other assignments are ignored; field is assigned before setDrawable, so the
            // setDrawableRect call inside it builds this bitmap's rect.
            if (value != null && field != value && value.width == value.height) {
                field = value
                setDrawable(value)
            }
        }
    /**
     * Position and tap area of the left icon; it stays null until setDrawableRect runs with
     * leftDrawable set, and drawLeftBitmap dereferences it with !!.
     */
    var leftDrawableRect: RectF? = null
    /**
     * True while the current drag has pulled the left bulge past maxDistanceHeight; a tap on the
     * left icon counts only while this is true.
     */
    var isOverLeft = false

    var rightDrawable: Bitmap? = null
        set(value) {
            if (value != null && field != value && value.width == value.height) {
                field = value
                setDrawable(value)
            }
        }
    var rightDrawableRect: RectF? = null
    var isOverRight = false

    var topDrawable: Bitmap? = null
        set(value) {
            if (value != null && field != value && value.width == value.height) {
                field = value
                setDrawable(value)
            }
        }
    var topDrawableRect: RectF? = null
    var isOverTop: Boolean = false

    var bottomDrawable: Bitmap? = null
        set(value) {
            if (value != null && field != value && value.width == value.height) {
                field = value
                setDrawable(value)
            }
        }
    var bottomDrawableRect: RectF? = null
    var isOverBottom: Boolean = false


    /**
     * Reused for every icon draw: it is reset, scaled by iconScale, then translated to the rect's
     * top-left corner.
     */
    val iconMatrix = Matrix()

    interface OnIconClickListener {
        fun onIconClick(side: Side)
    }

    init {
        setWillNotDraw(false)

        val array = context.obtainStyledAttributes(attrs, R.styleable.SwipeNavigationLayout)

        val color = array.getColor(R.styleable.SwipeNavigationLayout_swipeColor, Color.RED)

        // The TypedArray must be recycled, so the colour is read before this call.
        array.recycle()

        paint.color = color

        gestureListener = SwipeGestureListener()
        gestureDetector = GestureDetectorCompat(context, gestureListener)
        animator.interpolator = FastOutSlowInInterpolator()
    }

    // Finds the edge band a swipe starts from; only while a scroll is in progress.
    private fun directionAt(x: Float, y: Float): SwipeDirection {
        // isTouching is set by onScroll and cleared on each ACTION_DOWN and ACTION_UP, so until a
        // scroll event arrives no band matches and nothing is intercepted.
        if (!isTouching) {
            return NONE
        }

        // Cases are tested in order, so on a small view where bands overlap, left beats right and
        // right beats top.
        return when {
            y > centerY - draggableDistanceWide && y < centerY + draggableDistanceWide &&
                    x < draggableDistanceHeight -> LEFT_TO_RIGHT
            y > centerY - draggableDistanceWide && y < centerY + draggableDistanceWide &&
                    x > width - draggableDistanceHeight -> RIGHT_TO_LEFT
            x > centerX - draggableDistanceWide && x < centerX + draggableDistanceWide &&
                    y < draggableDistanceHeight -> TOP_TO_BOTTOM
            x > centerX - draggableDistanceWide && x < centerX + draggableDistanceWide &&
                    y > height - draggableDistanceHeight -> BOTTOM_TO_TOP
            else -> NONE
        }
    }

    private fun isTouchingRect(rect: RectF?, x: Float, y: Float): Boolean {
        // Bounds are strict, so a touch exactly on a border misses, and a null rect never matches.
        // The tap point is passed in, so the bulge tip in touchX and touchY stays where it is.
        return rect != null && x > rect.left && x < rect.right &&
            y > rect.top && y < rect.bottom
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Integer division happens before conversion, so w = 1081 gives centerX 540.
        centerX = (w / 2).toFloat()
        centerY = (h / 2).toFloat()

        draggableDistanceWide = min(w, h) / 4
        draggableDistanceHeight = min(w, h) / 4

        // With a 1080x1920 view: draggableDistanceHeight is 270, defaultIconWidth 135, iconSize
        // 135, and maxDistanceHeight is max(200, 135) = 200; any larger iconSize from setDrawable
        // is reset here.
        defaultIconWidth = draggableDistanceHeight / 2f

        iconSize = defaultIconWidth
        maxDistanceHeight = max(maxDistanceHeight, iconSize)

        // Icon rects depend on width, height, iconSize and maxDistanceHeight, so they are rebuilt
        // after those change.
        setDrawableRect()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees the gesture here while a child holds it, so a drag over the child
        // still reaches onScroll and sets isTouching.
        gestureDetector.onTouchEvent(ev)
        return directionAt(ev.x, ev.y) != NONE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            Log.d("Swipe", "ACTION_UP")
            isTouching = false

            // isTouching was just cleared, so this test depends on direction and the flags: the
            // bulge animates back only when it never passed maxDistanceHeight, and an open bulge
            // stays drawn so its icon can be tapped.
            if (!isOverLeft && !isOverRight && !isOverTop && !isOverBottom &&
                !isTouching && direction != NONE) {
                startRestoreAnimation()
            }
        }

        // onInterceptTouchEvent has already given the detector this ACTION_DOWN, so it is answered
        // true here as onDown would; the detector's later results keep this view receiving the
        // rest of the gesture.
        return event.action == MotionEvent.ACTION_DOWN || gestureDetector.onTouchEvent(event)
    }

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(event: MotionEvent): Boolean {
            isTouching = false
            isThresholdRaised = false
            return true
        }

        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            touchedSide = Side.NONE

            // Icons are tested in the order left, right, top, bottom, and an icon counts only
            // while its bulge is open.
            if (isTouchingRect(leftDrawableRect, event.x, event.y) && isOverLeft) {
                touchedSide = LEFT
            } else if (isTouchingRect(rightDrawableRect, event.x, event.y) && isOverRight) {
                touchedSide = RIGHT
            } else if (isTouchingRect(topDrawableRect, event.x, event.y) && isOverTop) {
                touchedSide = TOP
            } else if (isTouchingRect(bottomDrawableRect, event.x, event.y) && isOverBottom) {
                touchedSide = BOTTOM
            }

            // The listener is called on every confirmed tap, with Side.NONE when no open icon was
            // hit.
            iconClickListener?.onIconClick(touchedSide)

            val isIconTapped = (isOverLeft || isOverRight || isOverTop || isOverBottom) &&
                touchedSide != Side.NONE
            touchedSide = Side.NONE
            return isIconTapped
        }

        /**
         * The direction is recomputed from the gesture's start point event1 on every scroll event,
         * while the tip follows the current point event2.
         */
        override fun onScroll(event1: MotionEvent?, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            Log.d("Swipe", "ACTION_DOWN")
            isTouching = true
            touchX = event1!!.x
            touchY = event1.y

            direction = directionAt(touchX, touchY)

            if (direction != NONE) {
                // A restore still running would keep moving the tip away from the finger.
                animator.cancel()
                touchX = event2.x
                touchY = event2.y

                // With maxDistanceHeight 200, a left drag currently at x = 250 sets isOverLeft;
                // only the flag matching the current direction can be true.
                isOverLeft = direction == LEFT_TO_RIGHT && touchX > maxDistanceHeight

                isOverRight = direction == RIGHT_TO_LEFT &&
                    touchX < width - maxDistanceHeight

                isOverTop = direction == TOP_TO_BOTTOM && touchY > maxDistanceHeight

                isOverBottom = direction == BOTTOM_TO_TOP &&
                    touchY < height - maxDistanceHeight

                // This uses the unclamped finger position; the listener is called once a drag.
                checkAndRaiseEventIfOverThreshold()
                postInvalidate()
            }

            return direction != NONE
        }
    }

    public override fun onDraw(canvas: Canvas) {
        Log.d("Swipe", "onDraw: $direction")

        background?.draw(canvas)

        // Save and restore keep clipPath from affecting drawing after onDraw.
        val count = canvas.save()

        try {
            when (direction) {
                LEFT_TO_RIGHT -> {
                    drawLeftToRight(canvas)

                    // Clipping to the bulge path limits the icon to the filled area.
                    canvas.clipPath(path)
                    drawLeftBitmap(canvas)
                }
                RIGHT_TO_LEFT -> {
                    drawRightToLeft(canvas)

                    canvas.clipPath(path)
                    drawRightBitmap(canvas)
                }
                TOP_TO_BOTTOM -> {
                    drawTopToBottom(canvas)

                    canvas.clipPath(path)
                    drawTopBitmap(canvas)
                }
                BOTTOM_TO_TOP -> {
                    drawBottomToTop(canvas)

                    canvas.clipPath(path)
                    drawBottomBitmap(canvas)
                }
                else -> {}
            }
        } finally {
            canvas.restoreToCount(count)
        }
    }

    open fun drawBottomBitmap(canvas: Canvas) {
        // Needs bottomDrawableRect to be set whenever bottomDrawable is set, or the !! throws.
        bottomDrawable?.run {
            iconMatrix.reset()
            iconScale = iconSize / width
            iconMatrix.setScale(iconScale, iconScale)
            iconMatrix.postTranslate(bottomDrawableRect!!.left, bottomDrawableRect!!.top)
            canvas.drawBitmap(this, iconMatrix, paint)
        }
    }

    open fun drawTopBitmap(canvas: Canvas) {
        topDrawable?.run {
            iconMatrix.reset()
            iconScale = iconSize / width
            iconMatrix.setScale(iconScale, iconScale)
            iconMatrix.postTranslate(topDrawableRect!!.left, topDrawableRect!!.top)
            canvas.drawBitmap(this, iconMatrix, paint)
        }
    }

    open fun drawRightBitmap(canvas: Canvas) {
        rightDrawable?.run {
            iconMatrix.reset()
            iconScale = iconSize / width
            iconMatrix.setScale(iconScale, iconScale)
            iconMatrix.postTranslate(rightDrawableRect!!.left, rightDrawableRect!!.top)
            canvas.drawBitmap(this, iconMatrix, paint)
        }
    }

    open fun drawLeftBitmap(canvas: Canvas) {
        leftDrawable?.run {
            iconMatrix.reset()
            iconScale = iconSize / width
            iconMatrix.setScale(iconScale, iconScale)
            iconMatrix.postTranslate(leftDrawableRect!!.left, leftDrawableRect!!.top)
            canvas.drawBitmap(this, iconMatrix, paint)
        }
    }

    // Notifies the listener once the swipe has travelled past its threshold.
    open fun checkAndRaiseEventIfOverThreshold() {
        // Thresholds use the centre, measured from each bulge's own edge: on a 1080x1920 view a
        // left drag fires past x = 432, a right drag below x = 648, a top drag past y = 480, and a
        // bottom drag above y = 1440.
        when(direction) {
            LEFT_TO_RIGHT -> { if (touchX > centerX * 0.8) raiseThresholdEvent(LEFT) }
            RIGHT_TO_LEFT -> { if (touchX < width - centerX * 0.8) raiseThresholdEvent(RIGHT) }
            TOP_TO_BOTTOM -> { if (touchY > centerY / 2) raiseThresholdEvent(TOP) }
            BOTTOM_TO_TOP -> { if (touchY < height - centerY / 2) raiseThresholdEvent(BOTTOM) }
            else -> {}
        }
    }

    // Calls the listener for the first threshold crossing of a drag only; onDown clears the flag.
    private fun raiseThresholdEvent(side: Side) {
        if (!isThresholdRaised) iconClickListener?.onIconClick(side)
        isThresholdRaised = true
    }

    open fun startRestoreAnimation() {
        // Clearing old listeners stops repeated restores from stacking update callbacks.
        animator.removeAllUpdateListeners()

        when (direction) {
            // The tip animates from its current coordinate back to its own edge, for example from
            // touchX 200 to 0 for a left bulge.
            LEFT_TO_RIGHT -> animator.setFloatValues(touchX, 0f)
            RIGHT_TO_LEFT -> animator.setFloatValues(touchX, width.toFloat())
            TOP_TO_BOTTOM -> animator.setFloatValues(touchY, 0f)
            BOTTOM_TO_TOP -> animator.setFloatValues(touchY, height.toFloat())
            else -> {}
        }

        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                when (direction) {
                    LEFT_TO_RIGHT, RIGHT_TO_LEFT -> {
                        // animatedValue is a Float because setFloatValues was used, and each
                        // update redraws with the new tip.
                        touchX = animation.animatedValue as Float
                        invalidate()
                    }
                    TOP_TO_BOTTOM, BOTTOM_TO_TOP -> {
                        touchY = animation.animatedValue as Float
                        invalidate()
                    }
                    else -> {}
                }
            }

        })

        animator.start()
    }

    open fun drawBottomToTop(canvas: Canvas) {
        Log.d("Swipe", "drawBottomToTop")
        val w = width.toFloat()
        val h = height.toFloat()

        // The clamps write back into touchX and touchY, so the shared point stays limited after
        // each draw; on a 1080x1920 view touchY stays at or below 1720 from the top, and touchX
        // stays within 270..810.
        touchY = max(touchY, h - maxDistanceHeight)
        touchX = max(touchX, centerX - draggableDistanceWide)
        touchX = min(touchX, centerX + draggableDistanceWide)

        // Example: touchX 540 gives max(135, 135) = 135.
        controlOffset = max(touchX / 4, iconSize)

        path.reset()
        // The path runs from the bottom-left corner, curves up to the tip and back down to the
        // bottom-right corner, and filling closes it along the edge.
        path.moveTo(0f, h)
        path.cubicTo(touchX - controlOffset, h,
            touchX - controlOffset , touchY, touchX, touchY)
        path.cubicTo(touchX + controlOffset, touchY,
            touchX + controlOffset , h, w, h)

        canvas.drawPath(path, paint)
    }

    open fun drawTopToBottom(canvas: Canvas) {
        Log.d("Swipe", "drawTopToBottom")
        val w = width.toFloat()

        // Same scheme as the bottom bulge, mirrored: the tip's depth is capped at
        // maxDistanceHeight from the top edge.
        touchY = min(touchY, maxDistanceHeight)
        touchX = max(touchX, centerX - draggableDistanceWide)
        touchX = min(touchX, centerX + draggableDistanceWide)

        controlOffset = max(touchX / 4, iconSize)

        path.reset()
        path.moveTo(0f, 0f)
        path.cubicTo(touchX - controlOffset, 0f,
            touchX - controlOffset , touchY, touchX, touchY)
        path.cubicTo(touchX + controlOffset, touchY,
            touchX + controlOffset , 0f, w, 0f)

        canvas.drawPath(path, paint)
    }

    open fun drawRightToLeft(canvas: Canvas) {
        Log.d("Swipe", "drawRightToLeft")
        val w = width.toFloat()
        val h = height.toFloat()

        // The tip is held within maxDistanceHeight of the right edge, and touchY is held within
        // centerY ± draggableDistanceWide.
        touchX = max(touchX, w - maxDistanceHeight)
        touchY = max(touchY, centerY - draggableDistanceWide)
        touchY = min(touchY, centerY + draggableDistanceWide)

        controlOffset = max(touchY / 4, iconSize)

        path.reset()
        // The curve starts at the top-right corner, bulges left to the tip, and ends at the
        // bottom-right corner.
        path.moveTo(w, 0f)
        path.cubicTo(w, touchY - controlOffset,
            touchX, touchY - controlOffset , touchX, touchY)
        path.cubicTo(touchX, touchY + controlOffset,
            w, touchY + controlOffset , w, h)

        canvas.drawPath(path, paint)
    }

    open fun drawLeftToRight(canvas: Canvas) {
        val h = height.toFloat()

        // The tip x is capped at maxDistanceHeight; with touchY 960 and iconSize 135,
        // controlOffset is max(240, 135) = 240.
        touchX = min(touchX, maxDistanceHeight)
        touchY = max(touchY, centerY - draggableDistanceWide)
        touchY = min(touchY, centerY + draggableDistanceWide)

        controlOffset = max(touchY / 4, iconSize)

        Log.d("Swipe", "drawLeftToRight: $touchX, $touchY")
        path.reset()
        path.moveTo(0f, 0f)
        path.cubicTo(0f, touchY - controlOffset,
            touchX, touchY - controlOffset , touchX, touchY)
        path.cubicTo(touchX, touchY + controlOffset,
            0f, touchY + controlOffset , 0f, h)

        canvas.drawPath(path, paint)
    }

    open fun setDrawable(value: Bitmap) {
        // iconSize only grows: it is the largest of itself, defaultIconWidth and the bitmap width,
        // so a 64-pixel bitmap with iconSize 135 gets a scale of about 2.11.
        iconSize = max(iconSize, defaultIconWidth)
        iconSize = max(iconSize, value.width.toFloat())
        iconScale = iconSize / value.width

        setDrawableRect()
    }

    open fun setDrawableRect() {
        // Each icon is centred inside the maxDistanceHeight-deep strip of its edge; iconScale is
        // rewritten for each bitmap present, and each draw method sets it again for its own.
        leftDrawable?.run {
            iconScale = iconSize / width
            val left = (maxDistanceHeight - iconSize) / 2
            // The label is needed because inside run, width and height refer to the bitmap; with
            // height 1920 and iconSize 135, top is 892.5.
            val top = (this@SwipeNavigationLayout.height - iconSize) / 2
            leftDrawableRect = RectF(left, top, left + iconSize, top + iconSize)
        }
        rightDrawable?.run {
            iconScale = iconSize / width
            // With width 1080, maxDistanceHeight 200 and iconSize 135, left is 880 + 32.5 = 912.5.
            val left = this@SwipeNavigationLayout.width - maxDistanceHeight + (maxDistanceHeight - iconSize) / 2
            val top = (this@SwipeNavigationLayout.height - iconSize) / 2
            rightDrawableRect = RectF(left, top, left + iconSize, top + iconSize)
        }
        bottomDrawable?.run {
            iconScale = iconSize / width
            val left = (this@SwipeNavigationLayout.width - iconSize) / 2
            val top = this@SwipeNavigationLayout.height - maxDistanceHeight + (maxDistanceHeight - iconSize) / 2
            bottomDrawableRect = RectF(left, top, left + iconSize, top + iconSize)
        }
        topDrawable?.run {
            iconScale = iconSize / width
            val left = (this@SwipeNavigationLayout.width - iconSize) / 2
            val top = (maxDistanceHeight - iconSize) / 2
            topDrawableRect = RectF(left, top, left + iconSize, top + iconSize)
        }
    }
}
