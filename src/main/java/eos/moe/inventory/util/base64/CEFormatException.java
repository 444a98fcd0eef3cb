package eos.moe.inventory.util.base64;

import java.io.IOException;

/**
 * 
 * A class indicating that file format expecteded does not match file
 * format got. This class indicates there about things like wrong 
 * checksum or inconsistency within data. It does not say anything
 * about length of data mismatching expected length, as that is
 * signalled to end of stream exceptions.
 * 
 */

public class CEFormatException extends IOException {

	/**
	 * A fixed value keeps serialized instances readable when the class changes.
	 */
	static final long serialVersionUID = -7139121221067081482L;

	public CEFormatException(String message) {
		super(message);
	}

}
