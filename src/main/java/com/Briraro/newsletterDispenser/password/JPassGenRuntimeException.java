/*
 * Unchecked, package-private exception, thrown for example when `RandomCharacter` gets an empty
 * character set.
 */
package com.Briraro.newsletterDispenser.password;

class JPassGenRuntimeException extends RuntimeException {

	JPassGenRuntimeException(){
		super();
	}
	
	JPassGenRuntimeException(String message){
		super(message);
	}
	
}
