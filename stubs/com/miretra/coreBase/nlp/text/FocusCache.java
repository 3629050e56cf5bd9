// Stand-in for the host platform's focus factory: the empty focus and the union of two.
package com.miretra.coreBase.nlp.text;

public class FocusCache {
	public static FocusBase getFocus() {
		return new FocusBase(Integer.MAX_VALUE, Integer.MIN_VALUE);
	}

	public static FocusBase add(FocusBase a, FocusBase b) {
		return new FocusBase(Math.min(a.low, b.low), Math.max(a.high, b.high));
	}
}
