/*
 * Converts between measurement units and maps dip values to pixels with a screen density stored
 * once for the whole app. Most conversions are a single multiply or divide, and those returning
 * int round with Math.round. setScreenDensity must run before the dip methods, since the field
 * starts at zero and both would then return 0.
 */
package com.belronor.android.framework.utils;

import android.graphics.Bitmap;

public class UnitsConvertor {
	private static float screenDensity;

	public static void setScreenDensity(float screenDensity) {
		UnitsConvertor.screenDensity = screenDensity;
	}
	
	public static int convertMPHToKPH(float mphValue) {
		return Math.round(1.609344f * mphValue);
	}
	
	public static int convertMPHToKNOTS(float mphValue) {
		// Truncates toward zero, so 10 mph gives 8 knots (8.69).
		return (int)(0.868976f * mphValue);
	}
	
	public static int convertDipToPx(int dip) {
		// Adding 0.5 rounds positive results to the nearest pixel. At density 1.5, 3 dip gives 5
		// px (4.5 + 0.5).
		return (int) (dip * screenDensity + 0.5f);
	}
	
	public static float convertDipToPx(double dip) {
		return (float)(dip * UnitsConvertor.screenDensity);
	}
	
	public static float convertFahrenheitToCelsius(float fValue) {
		return 0.5555556f * (fValue - 32.0f);
	}

	public static float convertCelsiusToFahrenheit(float celsiusValue) {
		// Dividing by 5/9 multiplies by 9/5, so 100 gives about 212.
		return celsiusValue/0.5555556f + 32.0f;
	}
	
	public static float convertFeetsToMeters(float feetsValue) {
		return 0.3048f * feetsValue;
	}
	
	public static float convertMillibarsToInches(float millibarsValue) {
		return millibarsValue / 33.863754f;
	}
	
	public static int convertInchesToMillibars(float inchesValue) {
		return Math.round(33.863754f * inchesValue);
	}
	
	public static int convertMPSToMPH(float mpsValue) {
		return Math.round(2.2369363f * mpsValue);
	}
	
	public static float convertMPHToMPS(float mphValue) {
		return 0.44704f * mphValue;
	}
	
	public static int convertMPSToKNOTS(float mpsValue) {
		return Math.round(1.9438444f * mpsValue);
	}
	
	public static int convertMPSToKPH(float mpsValue) {
		return Math.round(3.6f * mpsValue);
	}
	
	public static int convertMetersToKM(float metersValue) {
		return Math.round(0.001f * metersValue);
	}
	
	public static int convertMetersToMILES(float metersValue) {
		return Math.round(0.0006213712f * metersValue);
	}
	
	public static int convertMetersToNMI(float metersValue) {
		return Math.round(0.0005399568f * metersValue);
	}

	public static int convertMilesToNMI(float milesValue) {
		return Math.round(0.868976f * milesValue);
	}
	
	public static int convertMilesToKM(float milesValue) {
		return Math.round(1.609344f * milesValue);
	}
	
	public static int convertNMIToKM(float nmiValue) {
		return Math.round(nmiValue/0.0005399568f * 0.001f);
	}
	
	public static int convertKMToMeters(float kmValue) {
		return Math.round(kmValue/0.001f);
	}	
	
	public static float convertKMToMiles(float kmValue) {
		return kmValue/1.609344f;
	}
	
	public static float convertKMToNauticalMiles(float kmValue) {
		return kmValue/0.001f * 0.0005399568f;
	}
	
	public static int convertFahrenheitTempToColor(float fahrenheitTemp, Bitmap tempFColorPalette) {
		int color = 0;
		if(tempFColorPalette != null) {
			// Locking on the bitmap stops other callers from using the same palette at the same
			// time while this one reads it.
			synchronized(tempFColorPalette) {
				//palette starts at -40F, 1.5 px per degree
				int palettePixel = (int)((fahrenheitTemp - -40) * 1.5f);
				// The pixel index is clamped to the bitmap width, so 30F reads column 105 and -50F
				// reads column 0. A null palette gives color 0.
				color = tempFColorPalette.getPixel(Math.max(0, Math.min(palettePixel, tempFColorPalette.getWidth() - 1)), 0);
			}
		}
		return color;
	}
}
