/*
 * A `Vector` that `scramble` shuffles in place, using the shared `RandomSingleton`.
 */
package com.Briraro.newsletterDispenser.password;

import java.util.Vector;

class RandomVector extends Vector {


	RandomVector() {
	}


	/**
	 * Scramble the Vector.
	 */
	void scramble() {
		int size = size();

		Object tmp;
		int idx;

		for(int i = (size - 1); i > 0; i--) {
			// The index falls within 0 to i. For example, i=3 and nextInt -10 give -10 % 4 = -2,
			// so the index is 2.
			idx = Math.abs(RandomSingleton.getInstance().nextInt() % (i + 1));
			if(idx != i) {
				tmp = elementAt(i);
				setElementAt(elementAt(idx), i);
				setElementAt(tmp, idx);
			}
		}
	}


}
