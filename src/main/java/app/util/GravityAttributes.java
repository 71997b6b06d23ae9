package app.util;

import android.view.Gravity;

public final class GravityAttributes {
	public static final int horizontalGravity(int attrValue) {
		switch(attrValue) {
		case 0:
			// start
			return Gravity.START;
		case 1:
			// end
			return Gravity.END;
		}
		
		// Values other than 0 or 1 throw, so each new attribute value needs its own case.
		throw new IllegalArgumentException("Attribute value not supported");
	}
	
	/**
	 * Returns the orientation flag corresponding to the attribute value.
	 * @param attrValue orientation attribute value (0 or 1).
	 * @return 0 for attribute value 0, 1 for attribute value 1.
	 */
	public static final int orientationFlagFromAttribute(int attrValue) {
		switch(attrValue) {
		case 0:
			return 0;
		case 1:
			return 1;
		}
		
		// Only 0 and 1 pass through unchanged; anything else throws.
		throw new IllegalArgumentException("Attribute value not supported");
	}
}
