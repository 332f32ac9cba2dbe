package com.Briraro.newsletterDispenser.password;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The one random source shared by the password generator.
 */
class RandomSingleton {

	/**
	 * Created once when the class loads and shared by every caller.
	 */
	private static final Random random = new SecureRandom();

	static Random getInstance() {
		return random;
	}
}
