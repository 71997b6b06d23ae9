/*
 * Places the items of a LinearLayoutManager along the arc of a circle whose center lies beyond one
 * edge of the list. onLayoutChildren first lets the linear layout place the children, then stores
 * a center point derived from the view size, radius and peekDistance, and moves each child onto
 * the arc. Each scroll lets the parent move the children and then repeats the arc pass using that
 * stored center. The setters store a value and call requestLayout, so changes show at the next
 * layout pass.
 */
package com.elnonia.circularview

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.GravityAttributes
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.sqrt

class CircularLayoutManager( context: Context,
                             attr: AttributeSet,
                             defStyleAttr: Int,
                             defStyleRes: Int): LinearLayoutManager(context, attr, defStyleAttr, defStyleRes) {

    @Dimension @JvmField var peekDistance: Int = 0
    @JvmField var gravity: Int = Gravity.START
    @Dimension @JvmField var radius: Int = 0
    /**
     * Mutated in place by onLayoutChildren and read by both scroll paths, so it stays at (0, 0)
     * until the first layout pass.
     */
    var center: Point = Point()
    @JvmField var rotating: Boolean = false

    init {
        // Orientation, gravity, peek distance, radius and rotation come from the RecyclerView
        // styleable. The defaults are 8 and 10 and are read with getInt, so they are raw pixel
        // numbers, not converted dimensions.
        context.obtainStyledAttributes(attr, R.styleable.RecyclerView, defStyleAttr, defStyleRes).also {
            super.setOrientation(GravityAttributes.orientationFlagFromAttribute(it.getInt(R.styleable.RecyclerView_orientation, orientation)))
            setGravity(GravityAttributes.horizontalGravity(it.getInt(R.styleable.RecyclerView_gravity, 0)))
            setPeekDistance(it.getInt(R.styleable.RecyclerView_peekDistance, 8))
            setRadius(it.getInt(R.styleable.RecyclerView_radius, 10))
            setRotating(it.getBoolean(R.styleable.RecyclerView_isRotating, false))

            // Recycled only after every read, because a TypedArray must not be used after recycle.
            it.recycle()
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // The parent scrolls first, so the children sit at their new linear positions before the
        // arc offset is applied. The returned amount is the parent's.
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        layoutChildrenVertically(gravity, radius, center, peekDistance)

        return scrolled
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        layoutChildrenHorizontally(gravity, radius, center, peekDistance)

        return scrolled
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)

        // START puts the center before the leading edge (negative offset); any other gravity value
        // puts it past the far edge. For example, with radius 100, peek 8 and width 400 in
        // vertical mode, centerX is -92 for START and 492 otherwise.
        val direction = if (gravity == Gravity.START) -1 else 1
        val containerJump = if (gravity == Gravity.START) 0 else 1

        // Each pair is (y, x).
        val (centerY, centerX) = when (orientation) {
            HORIZONTAL -> {
                // Horizontal lists center the circle across the width and push it above the top or
                // below the bottom.
                Pair((containerJump * height) + direction * abs(radius - peekDistance), width / 2)
            }
            VERTICAL -> {
                Pair(height / 2, (containerJump * width) + direction * abs(radius - peekDistance))
            }
            else -> {
                Pair(height / 2, (containerJump * width) + direction * abs(radius - peekDistance))
            }
        }
        center.set(centerX, centerY)

        when (orientation) {
            HORIZONTAL -> layoutChildrenHorizontally(gravity, radius, center, peekDistance)
            VERTICAL -> layoutChildrenVertically(gravity, radius, center, peekDistance)
        }
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        requestLayout()
    }

    fun setPeekDistance(peekDistance: Int) {
        this.peekDistance = peekDistance
        requestLayout()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
        requestLayout()
    }

    fun setRotating(status: Boolean) {
        this.rotating = status
        requestLayout()
    }

    // Shifts each child sideways onto the circle's arc and, if enabled, tilts it along the arc.
    fun layoutChildrenVertically(gravity: Int,
                                         @Dimension radius: Int,
                                         center: Point,
                                         peekDistance: Int) {
        (0 until childCount).forEach { index ->
            val child = getChildAt(index)
            // A missing child or layout params aborts the whole pass with a TypeCastException.
            val childParams = child?.layoutParams
            if (child == null || childParams == null) {
                throw TypeCastException("null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView.LayoutParams")
            }
            val layoutParams = childParams as RecyclerView.LayoutParams
            val innerCircleRadius = radius.toDouble()
            val childCy = child.y + child.height / 2f
            val cyDistance = abs(center.y - childCy.toDouble())

            // For radius 100, a child 60 px from center.y gives sqrt(10000 - 3600) - 100 = -20,
            // and with peek 8 marginX is -12. A child level with the center gets marginX 8. Past
            // the radius the root is NaN, and NaN.toInt() is 0.
            val deltaX = sqrt(innerCircleRadius * innerCircleRadius - cyDistance * cyDistance) - innerCircleRadius
            val marginX = (deltaX + peekDistance).toInt()
            // END mirrors the same offset from the right edge, subtracting the child's own width.
            val cX = if(gravity == Gravity.START) marginX + getItemMargin(layoutParams) else width - marginX - child.width - getItemMargin(layoutParams)

            // Only the horizontal position changes; top and bottom keep the linear layout's
            // values.
            child.layout(cX, child.top, cX + child.width, child.bottom)

            if(rotating) {
                val angle = if(child.y + child.height / 2 > center.y) {
                    if(gravity == Gravity.END) -1f else 1f
                } else {
                    if(gravity == Gravity.END) 1f else -1f
                }
                // Tilt equals the arc angle, e.g. 50 px from center on radius 100 gives asin(0.5)
                // = 30 degrees, and 90 degrees at or beyond the radius; the sign comes from side
                // and gravity.
                child.rotation = angle * Math.toDegrees(asin((abs(childCy - center.y) / innerCircleRadius).coerceAtMost(1.0))).toFloat()
            } else {
                // Resetting to 0 clears any tilt left on a recycled view when rotation is off.
                child.rotation = 0f
            }
        }
    }

    // Shifts each child up or down onto the circle's arc and, if enabled, tilts it along the arc.
    fun layoutChildrenHorizontally(gravity: Int,
                                   @Dimension radius: Int,
                                   center: Point,
                                   peekDistance: Int) {
        (0 until childCount).forEach {index ->
            val child = getChildAt(index)
            val childParams = child?.layoutParams
            if (child == null || childParams == null) {
                throw TypeCastException("null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView.LayoutParams")
            }
            val layoutParams = childParams as RecyclerView.LayoutParams
            val innerCircleRadius = radius.toDouble()
            // Integer half-width added to a float x, so the center may be up to half a pixel left
            // of the true middle.
            val childCx = child.x + child.width / 2
            val cxDistance = abs(center.x - childCx.toDouble())

            val deltaY = sqrt(innerCircleRadius * innerCircleRadius - cxDistance * cxDistance) - innerCircleRadius
            val marginY = (deltaY + peekDistance).toInt()
            // Mirrors the vertical case: START measures from the top, and anything else measures
            // from the bottom minus the child height.
            val cY = if(gravity == Gravity.START) marginY + getItemMargin(layoutParams) else height - marginY - child.height - getItemMargin(layoutParams)

            // Only top and bottom move; left and right stay where the linear layout put them.
            child.layout(child.left, cY, child.right, cY + child.height)

            if(rotating) {
                // Under START, children right of center tilt negatively and children left of it
                // tilt positively. END flips both signs.
                val angle = if(childCx > center.x) {
                    if(gravity == Gravity.END) 1f else -1f
                } else {
                    if(gravity == Gravity.END) -1f else 1f
                }
                child.rotation = angle * Math.toDegrees(asin((abs(child.x + child.width / 2f - center.x) / innerCircleRadius).coerceAtMost(1.0))).toFloat()
            } else {
                child.rotation = 0f
            }
        }
    }

    /**
     * Returns the start margin on API 17 and above, and the left margin below. Both orientations
     * use this one value, even as the vertical offset in horizontal mode.
     */
    fun getItemMargin(params: ViewGroup.MarginLayoutParams): Int {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.marginStart
        } else {
            params.leftMargin
        }
    }
}
