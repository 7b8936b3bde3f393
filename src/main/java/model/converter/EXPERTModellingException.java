package model.converter;

public class EXPERTModellingException extends Exception {

	/**
	 * The text goes to the public field message and to getMessage().
	 */
	public EXPERTModellingException(String message) {
		super(message);
		this.message = message;
	}
	public String message;

}
