/*
 * Fetches web content and stores it under paths built from the application path. getHtmlByURL and
 * getBodyHtml read a page line by line over HttpURLConnection, and getBodyHtml can also write the
 * page to a file. downloadFile uses commons-httpclient and streams the response body to disk
 * through saveToLocal. Every write first passes isInside, which compares canonical paths, so a
 * name that climbs out with ".." is refused. Errors are printed and give partial text, an empty
 * string or null rather than being thrown.
 */
package fz.tools;

import com.db.DB_Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class DownLoadFile {  
	
	private static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)";  
	/**
	   * 按指定编码读取网页内容，编码为空时使用 gbk
	   * @param htmlurl 
	   * @param charset
	 **/
	public static    String getHtmlByURL(String htmlurl,String charset)
	{
		if(charset==null||"".equals(charset.trim())) charset="gbk";
		URL url=null;
		String temp="";
		StringBuffer sb=new StringBuffer();
		HttpURLConnection urlConnection=null;
		try
		{
			url = new URL(htmlurl);
			urlConnection=(HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent",USER_AGENT);
	        urlConnection.connect();
			BufferedReader in  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),charset));
			while((temp=in.readLine())!=null)
			{
				// Line breaks are dropped, so lines "a" and "b" come back as "ab".
				sb.append(temp+"");
		    }
			in.close();

		}
		 catch (Exception e)
		 {
    	     e.printStackTrace();
	      } finally{
	    	  if(urlConnection!=null){
	    		  urlConnection.disconnect();
	    	  }
	      }
		 // On any failure the text read so far is returned, which is empty if the connection
		 // itself failed; the finally block disconnects in either case.
		 return sb.toString();
    }
	
	
	
	/**
	 * Reads htmlurl as gbk. With a null folder or name it returns the lines joined by carriage
	 * returns; otherwise it saves the page under the app path and returns the lines with no
	 * separators, while the file gets a newline after each line.
	 */
	public static    String getBodyHtml(String htmlurl,String folder,String name)
	{
		URL url=null;
		String temp="";
		StringBuffer sb=new StringBuffer();
		HttpURLConnection urlConnection=null;
		try
		{
			url = new URL(htmlurl);
			urlConnection=(HttpURLConnection) url.openConnection();
		    urlConnection.setRequestProperty("User-Agent",USER_AGENT);
		    urlConnection.connect();
			BufferedReader in  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"gbk"));
			if(folder==null||name==null){
				while((temp=in.readLine())!=null)
				{
					sb.append(temp + "\r");
			    }
				// Returning inside try still runs the finally block, so the connection is
				// disconnected on this path too.
				return sb.toString();
			}else{
				// The base is the app path cut before its first "pmp", plus "pmp/a/"; for example
				// "/srv/pmp/WEB-INF/" gives "/srv/pmp/a/", and folder "x" then gives
				// "/srv/pmp/a/x/".
				String basePath=DB_Util.getAppPath().split("pmp")[0]+"pmp/a/";
				String rootPath=basePath+folder+"/";
				//判断是否是CSHOP
				if(folder.contains("cshop")){
					// A folder containing "cshop" loses that text and moves to the shop tree, so
					// "cshop12" becomes "12" under dd100/net/shop/.
					folder=folder.replaceAll("cshop", "");
					basePath=DB_Util.getAppPath().split("pmp")[0]+"dd100/net/shop/";
					rootPath=basePath+folder+"/";
				}
				File file = new File(rootPath+name);
				// The check is against basePath, not rootPath, so a name may reach other folders
				// under the base but not go above it.
				if(!isInside(new File(basePath), file)){
					throw new IOException("Invalid file path: "+folder+"/"+name);
				}
				BufferedWriter writer = new BufferedWriter(new FileWriter(file,false));
				while((temp=in.readLine())!=null)
				{
					sb.append(temp);
					writer.write(temp+"\n");
		        }
				in.close();
				writer.flush();
				writer.close();
			}

		}
		 catch (Exception e)
		 {
     	     e.printStackTrace();
	      } finally{
	    	  if(urlConnection!=null){
	    		  urlConnection.disconnect(); 
	    	  }
	      }
		 return sb.toString();
    }
	/**
	 * Canonical paths resolve ".." and links. The trailing separator added to the base keeps
	 * "/data/h2" from counting as inside "/data/h", and the base itself counts as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String b = base.getCanonicalPath();
		String t = target.getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return t.equals(b) || t.startsWith(prefix);
	}

	public String getFileNameByUrl(String url,String contentType) {  
	    url = url.substring(7);  
	    if(contentType.indexOf("html") != -1){  
	    	url = url.replaceAll("[\\?/:*|<>\"]","_") + ".html";  
	        return url;  
	    }else{  
	    	return url.replaceAll("[\\?/:*|<>\"]","_") + "."  
	                + contentType.substring(contentType.lastIndexOf("/") + 1);  
	    }  
	}
	

	private void saveToLocal(byte[] data, String domain, String filePath) {  
		try{
			
		filePath=filePath.replaceAll(":", "");
		domain=domain.replaceAll(":", "");
		System.out.println(domain);
		// Files go under the app path cut before its first "WEB-INF", plus "h/". Colons were
		// stripped above, so a host with a port such as "a:80" becomes "a80".
		String rootPath =DB_Util.getAppPath().split("WEB-INF")[0] + "h/";  
		System.out.println(rootPath);  
		File folder = new File(rootPath + domain);  
		
		if(!folder.exists())
		{
			folder.mkdirs();
		}


		// The target is rootPath plus filePath and must resolve inside rootPath; any IOException
		// is printed and the method returns.
		File target = new File(rootPath + filePath);
		if(!isInside(new File(rootPath), target)){
			throw new IOException("Invalid file path: "+filePath);
		}
		DataOutputStream out = new DataOutputStream(new FileOutputStream(  
		                target));  
		      
		        for (int i = 0; i < data.length; i++) {  
		            out.write(data[i]);  
		        }  
		          
		        out.flush();  
		        out.close();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
		       
    }  
	public String downloadFile(String url,String name,String folder) {  
        
		String filePath = null;  
		  
	    // 1.生成 HttpClinet 对象并设置参数  
	    HttpClient httpClient = new HttpClient();  
	    //创建连接网络，在timeout时间连接失败  
	    httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);  
	    // 2.生成 GetMethod对象并设置参数  
	    GetMethod getMethod = new GetMethod(url);  
	    //设置读取网络超时为20秒，在超时时间内读取不到数据，则会报java.net.SocketTimeoutException: Read timed out  
	    getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 20000);  
	    // 设置请求重试处理  
	    getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());  
	      
	    // Redirects are not followed, so a 301 or 302 reply fails the status check below and the
	    // method returns null.
	    getMethod.setFollowRedirects(false);  
	      
	    try {  
	        // 执行 Http Get 请求  
	        int statusCode = httpClient.executeMethod(getMethod);  
	        
	        // 判断访问的状态码  
	        if (statusCode != HttpStatus.SC_OK) {  
	            System.err.println("Method failed: " + getMethod.getStatusLine());  
	            return null;  
	        }  
	          
	        // 处理 HTTP 响应内容  
	        InputStream responseBody = getMethod.getResponseBodyAsStream();
	       
	        
	        String domain = url.replace("http://", "").split("/")[0];  
	        domain=domain.replace(".", "_");
	        domain=domain.replace("/", "");
	        // 存储到本地，返回保存的文件路径  
	        filePath = saveToLocal(responseBody,domain,name,folder);  
	          
	    } catch (HttpException e) {  
	    	// 发生致命的异常，可能是协议不对或者返回的内容有问题  
	        System.out.println("发生致命的异常，可能是协议不对或者返回的内容有问题!");  
	        e.printStackTrace();  
	    } catch (UnknownHostException e) {  
	    	System.out.println("找不到相关地址");  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        // 发生网络异常  
	        System.out.println("发生网络异常");  
	        e.printStackTrace();  
	    } finally {  
	        // 释放连接  
	        getMethod.releaseConnection(); 
	    }  
	    // Null when the status was not 200, when one of the caught exceptions occurred, or when
	    // saving failed.
	    return filePath;  
	} 
	
    /**
     * Creates the shop root if it is missing and rejects a name whose canonical path leaves it.
     * Copies the stream in 1 KB chunks until read returns -1. Returns the saved file's path, or
     * null when it was not saved.
     */
    private String saveToLocal(InputStream is, String domain,String name,String foldern) {  
         
    	try{  
    		 
	        domain=domain.replaceAll(":", "");  
	        // The root is the app path cut before its first "pmp", plus "dd100/WebRoot/net/shop/",
	        // and name is resolved directly under it.
	        String rootPath =DB_Util.getAppPath().split("pmp")[0] + "dd100/WebRoot/net/shop/";  
	        System.out.println(rootPath);  
	        File folder = new File(rootPath);  
	        if(!folder.exists())  
	        {  
	            folder.mkdirs();  
	        }  
	        File target = new File(rootPath+name);
	        if(!isInside(folder, target)){
	            throw new IOException("Invalid file path: "+name);
	        }
	        // try-with-resources closes the file even when a read fails; the input stream is not
	        // closed here.
	        try (FileOutputStream os = new FileOutputStream(target)) {  
	        int len = 0;  
	        byte[] buffer = new byte[1024];  
	        while ((len = is.read(buffer)) != -1) {  
	            os.write(buffer, 0, len);  
	        }  
	              
	        os.flush();  
	        }  
	        return target.getPath();  
	      
	    } catch (IOException e) {  
	          
	        e.printStackTrace();  
	        return null;  
	    }  
	          
    }
    
    public void existFile(String file){
    	
    }

    public static void main(String[] args){  
    	// The pattern has no capturing groups, so groupCount is 0 and the loop prints only group
    	// 0, the whole match, which ends at the first "';" because the quantifier is reluctant.
    	String regEx="var code='.*?';"; 
    	String s=getHtmlByURL("http://chengdu.8684.cn/so.php?k=pp&q=188", null);
    	Pattern pat = Pattern.compile(regEx); 
    	Matcher mat=pat.matcher(s); 
    	boolean rs=mat.find(); 
    	System.out.println(mat.groupCount()); 
    	for(int i=0;i<=mat.groupCount();i++)
    	  System.out.println("=="+mat.group(i)+"===");
    	System.out.println(rs);   
        System.out.println(s);
    }  
}
