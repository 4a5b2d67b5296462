package com.minevel.DataManagement;

import java.util.HashMap;

/**
 * The outcome of a file grab, a fetch or a parse.
 */
public class RequestResponse {
	public byte[] response;
	// Each parsed tag name gives an ArrayList of one HashMap per occurrence
	public HashMap<String, Object> responseHashMap;
	public String errorMessage;
}
