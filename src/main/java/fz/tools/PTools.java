package fz.tools;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class PTools {
	
	
	
	/**
	 * Oracle gets a Reader over the bytes and MySQL an InputStream, matched case-insensitively.
	 * Any other dbtype returns null. Bytes use the platform default charset.
	 */
	public static Object StrToBlob(String str,String dbtype) {
		byte[] bytes_zyjs = str.getBytes();
		if("oracle".equals(dbtype.toLowerCase())){
			ByteArrayInputStream baisss = new ByteArrayInputStream(bytes_zyjs);
			InputStreamReader bais = new InputStreamReader(baisss);
			System.out.println(bais);
			return bais;
			
		}else if("mysql".equals(dbtype.toLowerCase())){
		
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes_zyjs);
			System.out.println(bais);
			return bais;
			
		}
		return null ;
	}
	
	
	
	
    public static void main(String[] args) {
        String s = "sss$#time";
        System.out.println(s);
        // split takes a regex, so "$" must be escaped.
        System.out.println(s.split("\\$#")[0]);

    }
    
}
