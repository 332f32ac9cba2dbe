package com.Briraro.newsletterDispenser.password;

/**
 * Generates random passwords and keys of letters and digits.
 */
public class PasswordGenerator {

	private static final RandomCharacter LETTERS =
		new RandomCharacter("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	private static final RandomCharacter DIGITS = new RandomCharacter("0123456789");

	/**
	 * Returns a string of the given length: at least one digit, the rest letters and digits,
	 * in scrambled order.
	 */
	public static String generate(int length) {
		RandomVector chars = new RandomVector();
		for (int i = 0; i < length; i++) {
			// Positions 0, 3, 6 and so on get digits. Length 8 gives 3 digits and 5 letters, and
			// length 0 gives an empty string.
			RandomCharacter set = (i % 3 == 0) ? DIGITS : LETTERS;
			chars.add(new Character(set.get()));
		}
		// Without this, the digits would sit at every third position.
		chars.scramble();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < chars.size(); i++) {
			buf.append(chars.elementAt(i));
		}
		return buf.toString();
	}
}
