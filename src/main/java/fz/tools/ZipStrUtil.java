/*
 * Gzips a string into a string and back. The text is encoded as GBK and compressed, and the
 * compressed bytes are carried as ISO-8859-1 characters; that charset maps each byte 0-255 to one
 * char, so unCompress gets back the exact bytes.
 */
package fz.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipStrUtil {
public static void main(String[] args) throws IOException {
	String str = "我是中国人 你是谁";
	float len0=str.length();
	System.out.println("原始的字符串长度为------->"+len0);
	// 调用压缩方法
	String ys=compress(str);
	System.out.println("\n压缩后的字符串为----->"+ ys);	
	float len1=ys.length();
	System.out.println("压缩后的字符串长度为----->"+ len1);
	// 调用解压缩方法
	String jy= unCompress(ys);
	System.out.println("\n解压缩后的字符串为--->"+ jy);
	System.out.println("解压缩后的字符串长度为--->"+ jy.length());	
	// Compares compressed and original character counts; for short text the fixed gzip header and
	// trailer can push the ratio above 1.
	System.out.println("\n压缩比例为"+len1/len0);
	
	if(str.equals(jy)){
		System.out.println("先压缩再解压以后字符串和原来的是一模一样的");
	}
}


/**
 * 压缩
 * 
 * @param str 需要压缩的字符串
 */
public static String compress(String str) throws IOException {

	if (str == null || str.length() <= 0) {
		return str;
	}
	// 创建一个新的 byte 数组输出流
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// 使用默认缓冲区大小创建新的输出流
	GZIPOutputStream gzip = new GZIPOutputStream(out);
	// 以 GBK 编码写入，与解压时的解码一致
	gzip.write(str.getBytes("GBK"));
	// Closing finishes the gzip stream and writes its trailer, so out is complete only after this
	// call.
	gzip.close();
	// 使用指定的 charsetName，通过解码字节将缓冲区内容转换为字符串
	return out.toString("ISO-8859-1");
}

public static String unCompress(String str) throws IOException {
	// 判断是否为null或空
	if (str == null || str.length() <= 0) {
		return str;
	}
	// 创建一个新的 byte 数组输出流
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// 创建一个 ByteArrayInputStream，使用 buf 作为其缓冲区数组
	ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
	// 使用默认缓冲区大小创建新的输入流
	GZIPInputStream gzip = new GZIPInputStream(in);
	byte[] buffer = new byte[256];
	int n = 0;
	// 将未压缩数据读入字节数组，读到流末尾时返回-1
	while ((n = gzip.read(buffer)) >= 0) {
		// 将指定 byte 数组中从偏移量 off 开始的 length 个字节写入此 byte 数组输出流
		out.write(buffer, 0, n);
	}
	gzip.close();

	return out.toString("GBK");
	}
}
