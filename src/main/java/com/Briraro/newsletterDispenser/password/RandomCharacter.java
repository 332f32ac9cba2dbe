package com.Briraro.newsletterDispenser.password;

class RandomCharacter {
	/** holds the characters */
	private String _characters;

	/** holds the count of the characters */
	private int _count;


	RandomCharacter(String characters) {
		initialize(characters);
	}


	/**
	 * Get a random character.
	 * 
	 * @return  a random character.
	 */
	char get() {
		// The index is the absolute value of the random value modulo the count, so it lands in 0 to
		// _count-1; for example, 17 or -17 with 5 characters gives index 2.
		return _characters.charAt(Math.abs(RandomSingleton.getInstance().nextInt()
			% _count));
	}

	/**
	 * Get the count of the characters defined in this random character.
	 * 
	 * @return	count of characters defined in this random character.
	 */
	public int getCount(){
		return _count;
	}

	/**
	 * Rejects an empty string here so that get() never takes a modulo by zero.
	 */
	private void initialize(String characters) {
		_count = characters.length();
		if(_count > 0) {
			_characters = characters.intern();
		} else {
			throw new JPassGenRuntimeException(
				"** characters can't be empty !");
		}
	}

}
