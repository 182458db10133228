package net.obnofen.jakob.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebToolkit{
	private static final String SPACE_HEX = "%20";
	private static final String SPACE_REPLACER = "SpcRplcmtAucTOBER";
	private static final String SPACE = " ";

	/**
	 * Performs a URLEncoder.encode operation after temporarily replacing spaces,
	 * so that spaces end up encoded as %20.
	 */
	public static String makeSafe(String string, String encoding){
		if(string == null)
			return null;
		
		try{
			// URLEncoder turns spaces into '+'. The letters-only placeholder passes through
			// encoding unchanged and then becomes %20, as would any literal occurrence of it in
			// the input.
			return URLEncoder.encode(string.replaceAll(SPACE, SPACE_REPLACER), encoding).replaceAll(SPACE_REPLACER, SPACE_HEX);
		}
		catch(UnsupportedEncodingException e){
			// An unknown encoding name surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
