package model.converter;

public class EXPERTModellingException extends Exception {

	/**
	 * The text goes to the public field message only; super() receives none, so getMessage()
	 * returns null.
	 */
	public EXPERTModellingException(String message) {
		super();
		this.message = message;
	}
	public String message;

}
