/*
 * Reads a raw resource into one string, ending every line, the last included, with '\n'. It
 * returns null if reading fails and always closes the reader.
 */
package evrimex.bad.camera;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {
	
	public static String readRawResource( Context context,int resId ) {
		InputStream inputStream = context.getResources().openRawResource(resId);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
		    // readLine drops the line terminators, so "\r\n" files also come out with plain '\n'.
		    while (( line = buffreader.readLine()) != null) {
		        text.append(line);
		        text.append('\n');
		    }
		} catch (IOException e) {
		    // The finally block still closes the reader before this null is returned.
		    return null;
		} finally {
		    try {
		        buffreader.close();
		    } catch (IOException e) {
		    }
		}
		return text.toString();
	}

}
