/*
 * Checks that horizontalGravity maps 0 and 1 to start and end gravity and that
 * orientationFlagFromAttribute passes 0 and 1 through, and that both reject any other value.
 */
package app.util

import android.view.Gravity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GravityAttributesTest {
    @Test
    fun mapsZeroAndOneAndRejectsOtherValues() {
        assertEquals(Gravity.START, GravityAttributes.horizontalGravity(0))
        assertEquals(Gravity.END, GravityAttributes.horizontalGravity(1))
        assertEquals(0, GravityAttributes.orientationFlagFromAttribute(0))
        assertEquals(1, GravityAttributes.orientationFlagFromAttribute(1))

        // Values on either side of 0 and 1 must throw, not fall back to a default.
        assertThrows(IllegalArgumentException::class.java) { GravityAttributes.horizontalGravity(2) }
        assertThrows(IllegalArgumentException::class.java) { GravityAttributes.orientationFlagFromAttribute(-1) }
    }
}
