package com.talrorel.mobilepos.Utility;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a numeric field between min and max (both inclusive). An edit is accepted only when the
 * text it produces is empty, a lone "." or a number in range, so typing 1000 with max 999 stops
 * at 100. Decimals are allowed, since quantities may be fractional.
 */
public class InputFilterMinMax implements InputFilter {

	private final double min;
	private final double max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.isEmpty() || result.equals(".")) {
			return null;
		}
		try {
			double value = Double.parseDouble(result);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// not a number: rejected below
		}
		return "";
	}
}
