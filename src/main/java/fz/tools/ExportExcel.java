/*
 * Turns an HTML table and a report's header definition into an .xls download. exportExcel loads
 * the report's columns and has FChart shape them into one or two header rows. It writes those rows
 * with merged cells, places below them the rows that htmlParseToExcelData pulls from the table,
 * and streams the workbook into the servlet response.
 */
package fz.tools;

import com.biz.FChart;
import com.db.DB_Util;
import com.dz.sys.BaseVo;
import com.dz.sys.Chart_column;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * excel 导出
 */
public class ExportExcel {
	
	/**
	 * html must contain "<thead>" before "<tbody>". The text between them is cut out first, so the
	 * header rows are dropped and only the body is parsed.
	 */
	public static List<List<String>> htmlParseToExcelData(String html){
		Parser parser = null;
		List<List<String>> DataLst=new ArrayList<List<String>>();
		try {
			String r=html.substring(html.indexOf("<thead>"),html.indexOf("<tbody>"));
			html=html.replace(r, "");
			parser = new Parser();
			parser.setInputHTML(html);
			parser.setResource(html);
			NodeFilter zFilter = new TagNameFilter("TABLE");
			NodeList l = parser.extractAllNodesThatMatch(zFilter);
			//输出每个tr里面的各td
			NodeList sublist = l.elementAt(0).getChildren();
			for (int i = 0; i < sublist.size(); i++) {
				List<String> dlst=new ArrayList<String>();
				NodeList _sublist = sublist.elementAt(i).getChildren();
				if (_sublist != null)
				{
					for (int j = 0; j < _sublist.size(); j++)
					{
						// Whitespace-only nodes between cells are skipped, and each remaining node
						// adds its plain text as one cell.
						if (_sublist.elementAt(j).toHtml()!=null&&!_sublist.elementAt(j).toHtml().trim().equals("")){
						dlst.add(_sublist.elementAt(j).toPlainTextString());
						}
					}
					DataLst.add(dlst);
					// If the table's first child node has children, only that row is returned;
					// otherwise the loop goes on and returns every row that has children.
					if(i==0) return DataLst; //只取单个表格行表数据
				}
			}
		} catch (ParserException e) {
			throw new IllegalArgumentException(e);
		}
		
		return DataLst;
	}
	
	/**
	 * Header labels and widths come from RP_SRCHD rows for rpid, and the data comes from
	 * tableString. A failure is thrown on to the page's request, not written as a download.
	 */
	public  static void exportExcel(HttpServletResponse response,String rpid,String fileName,String col1, String col2,String tableString) {
		try { 
			OutputStream os = response.getOutputStream();// 取得输出流          
			// Resetting clears any buffered output and headers before the download headers are
			// set.
			response.reset();// 清空输出流 
			// The name's UTF-8 bytes are reread as ISO8859-1, so the header carries those raw
			// bytes; a two-character Chinese name becomes six bytes, and ".xls" is appended.
			response.setHeader("Content-disposition", "attachment;filename="+new String(fileName.getBytes("UTF-8"),"ISO8859-1")+".xls" );// 设定输出文件头 
			response.setContentType("application/msexcel");// 定义输出类型 
			WritableWorkbook workbook = Workbook.createWorkbook(os);	
			WritableSheet sheet = workbook.createSheet(fileName, 0);
			SheetSettings sheetset = sheet.getSettings();
			sheetset.setProtected(false);
		    WritableFont NormalFont = new WritableFont(WritableFont.ARIAL, 10);
		    WritableFont BoldFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
		    WritableCellFormat wcf_center = new WritableCellFormat(BoldFont); 
		    wcf_center.setVerticalAlignment(VerticalAlignment.CENTRE); // 垂直对齐 
		    wcf_center.setAlignment(Alignment.CENTRE); // 水平对齐 
		    wcf_center.setWrap(false); // 是否换行  
		    WritableCellFormat wcf_left = new WritableCellFormat(NormalFont);     
		    wcf_left.setVerticalAlignment(VerticalAlignment.CENTRE);     
		    wcf_left.setAlignment(Alignment.LEFT);     
		    wcf_left.setWrap(false); 
		    
		    // Ordering by disporder makes the header columns follow display order, and the aliases
		    // give the map keys width, remarks, colname and the others that the loop below reads.
		    BaseVo rp_res=DB_Util.getData("SELECT WIDTH width,REMARKS remarks,COLNAME colname,DISPORDER disporder,FRACTION xsd,SUMMK summk FROM RP_SRCHD WHERE SEARCHID=? order by disporder asc", new String[]{rpid});
		    //格式化表头
		    Chart_column col=new FChart().fromatTableHeader(rp_res);
		    //取单列对象
		    // First data row index: 1 with a single header row, 2 when muiltColumn is 1.
		    int dfst=1;
		    // Stays -1 until the first group with a span has been laid out.
		    int ifst=-1;
		    // The columns of the second-row labels, in order, as the groups are laid out.
		    List<Integer> subCols=new ArrayList<Integer>();
		    for(int i=0;i<col.getColumnOne().size();i++){
		    	Map<String, Object> m=(Map<String, Object>)col.getColumnOne().get(i);
		    	try {
		    		// The width is the stored width plus 5; a missing or non-numeric width is
		    		// printed and the column keeps its default width.
		    		sheet.setColumnView(i, Integer.parseInt(m.get("width").toString())+5);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	
		    	if(col.getMuiltColumn()==1){
	    		   // A span of -1 marks a single column that fills both header rows; any other
	    		   // span is a group label over that many columns in row 0.
	    		   if(((Integer)m.get("span"))==-1){
	    		    // After a group the next free column is ifst, not i.
	    		    int c=ifst==-1?i:ifst;
	    		    sheet.mergeCells(c,0,c,1);
					sheet.addCell(new Label(c, 0,(String)m.get("remarks"),wcf_center));
					if(ifst!=-1) ifst=ifst+1;
	    		   }else{
	    			  //继续循环
	    			   if(ifst==-1){
	    				   sheet.mergeCells(i,0,((Integer)m.get("span"))+i-1,0);
	    				   sheet.addCell(new Label(i, 0,(String)m.get("remarks"),wcf_center));
	    				   for(int k=i;k<((Integer)m.get("span"))+i;k++) subCols.add(k);
	    				   // For example, with A (span -1), B (span 2) and C (span -1): A fills
	    				   // column 0 over rows 0 and 1, B merges columns 1 and 2 with subCols
	    				   // [1,2] and ifst 3, and C goes to column 3 with ifst then 4.
	    				   ifst=((Integer)m.get("span"))+i;
	    			   }else{
	    				   sheet.mergeCells(ifst,0,((Integer)m.get("span"))+ifst-1,0);
	    				   sheet.addCell(new Label(ifst, 0,(String)m.get("remarks"),wcf_center));
	    				   for(int k=ifst;k<((Integer)m.get("span"))+ifst;k++) subCols.add(k);
	    				    ifst=ifst+((Integer)m.get("span"));
	    			   }
	    			   
	    		   }
		    	}else{
		    		if(ifst==-1){
		    			sheet.addCell(new Label(i, 0,(String)m.get("remarks"),wcf_center));	
		    		}else{
		    			sheet.addCell(new Label(ifst, 0,(String)m.get("remarks"),wcf_center));
		    		}
		    		
		    	}
		    }
		    
		    
		    if(col.getMuiltColumn()==1){
		    	for(int i=0;i<col.getColumnTwo().size();i++){
		    		// Second-row labels go under their groups, in the columns the groups took.
		    		Map<String, Object> m=(Map<String, Object>)col.getColumnTwo().get(i);
		    		// columnTwo must have no more entries than subCols, since each entry is placed
		    		// at subCols.get(i); these widths get no +5.
		    		sheet.setColumnView(subCols.get(i), Integer.parseInt(m.get("width").toString()));
		    		sheet.addCell(new Label(subCols.get(i), 1,(String)m.get("remarks"),wcf_center));
		    	}
		    	dfst=2;
		    }
		    List<List<String>> dlst=htmlParseToExcelData(tableString);
		    
		    for(int i=0;i<dlst.size();i++){
		    	List<String> lst=dlst.get(i);
		    	for(int j=0;j<lst.size();j++){
		    		// Each data cell goes to column j of row i+dfst, so data always starts in
		    		// column 0 below the header, in the bold centred format.
		    		sheet.addCell(new Label(j, i+dfst,lst.get(j),wcf_center));
		    	}
		    }
		    workbook.write();
			workbook.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public static void main(String[] args){
	  String html="";
	  htmlParseToExcelData(html);
	}
}
