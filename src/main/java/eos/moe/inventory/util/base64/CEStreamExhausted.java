package eos.moe.inventory.util.base64;

import java.io.IOException;

/**
 * 
 * A class indicating a premature end of stream.
 * 
 */
public class CEStreamExhausted extends IOException {
	/**
	 * Fixed so serialized instances stay readable.
	 */
	static final long serialVersionUID = -5889118049525891904L;
}
