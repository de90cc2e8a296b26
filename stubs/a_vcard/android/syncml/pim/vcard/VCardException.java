package a_vcard.android.syncml.pim.vcard;

/**
 * Stand-in for the a_vcard library's VCardException (not obtainable here): thrown when a vCard
 * can't be read or written.
 */
public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}

	public VCardException(String message, Throwable cause) {
		super(message, cause);
	}
}
