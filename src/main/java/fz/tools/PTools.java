/*
 * Wraps a string's bytes in a stream picked by database type name.
 */
package fz.tools;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class PTools {
	
	
	
	public static Object StrToBlob(String str,String dbtype) {
		byte[] bytes = str.getBytes();
		// Case is ignored; any other type returns null.
		if("oracle".equals(dbtype.toLowerCase())){
			InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
			System.out.println(reader);
			return reader;
			
		}else if("mysql".equals(dbtype.toLowerCase())){
		
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			System.out.println(bais);
			return bais;
			
		}
		return null ;
	}
	
	
	
	
    public static void main(String[] args) {
        String s = "sss$#time";
        System.out.println(s);
        // The $ is escaped because split takes a regex, so this prints "sss".
        System.out.println(s.split("\\$#")[0]);

    }
    
}
