// Stand-in for the host platform's focus: the span of input characters a token covers.
package com.miretra.coreBase.nlp.text;

public class FocusBase {
	protected int low;
	protected int high;

	public FocusBase(int low, int high) {
		this.low = low;
		this.high = high;
	}

	public FocusBase(FocusBase focus) {
		this(focus.low, focus.high);
	}

	public int getLowestFocus() {
		return low;
	}

	public int getHighestFocus() {
		return high;
	}

	public boolean includes(FocusBase focus) {
		return focus.low >= low && focus.high <= high;
	}

	public boolean equals(Object o) {
		return o instanceof FocusBase && ((FocusBase) o).low == low && ((FocusBase) o).high == high;
	}

	public int hashCode() {
		return 31 * low + high;
	}
}
