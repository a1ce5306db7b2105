/*
 * Session helpers: one stores an attribute, the other bundles a named attribute with two caller
 * strings into a new map.
 */
package fz.tools;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class SessionManger {
	public void addSession(String name,Object obj,HttpSession session){
            session.setAttribute(name, obj);
	}
	public Object getSessionAtt(String name,String sid,String colname,HttpSession session){
		
	        Map<String,Object> smap = new HashMap<String,Object>(); 
	        // A missing attribute gives null under "name".
	        smap.put("name", session.getAttribute(name));
	        smap.put("sid",sid);
	        smap.put("colname",colname);
	        return smap;
	   }
	
	
	public static void main(String[] args) 
	{
		
	}
   
}
