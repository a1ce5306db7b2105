/*
 * JUnit tests for FChart's report queries, selection lists and report definitions, and for
 * ExportExcel, using reports t1 and t2 set up once for the class. Both list goods with a 名称 column
 * and a 价格 group whose headers split at | into 人民币 and 日期; t2 puts the group first. Export output
 * goes through a proxy HttpServletResponse into memory and is read back with jxl.
 */
package com.biz;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dz.sys.BaseVo;
import com.dz.sys.Chart;

import fz.tools.ExportExcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

public class FChartTest {

	@BeforeClass
	public static void reportRows() {
		// The report SQL contains an empty 'and ()' and matches only the three goods rows whose
		// SHOP_STORENO starts with rp. Each RP_SRCHD row gives width, header, result column and
		// sortrank, and headers containing | form a two-row group. sy_columns maps GOODTYPE to
		// ED_SHOP_TYPE, where rows 9 and 901 form a parent and child.
		sql("delete from RP_SEARCH where SEARCHID='t1'", "delete from RP_SRCHD where SEARCHID in ('t1','t2')",
				"delete from RP_SRCHC where SEARCHID='t1'", "delete from sy_columns where tabname='RP_T_GOODS'",
				"delete from ED_SHOP_STORE where SHOP_STORENO like 'rp%'", "delete from ED_SHOP_TYPE where SHOP_TYPEID like '9%'",
				"insert into RP_SEARCH values ('t1','商品报表','1','ED_SHOP_STORE','1',"
						+ "'select GOODNAME name,GOODPRICE_RMB price,SAVETM tm from ED_SHOP_STORE where SHOP_STORENO like ''rp%'' and () order by GOODNAME')",
				"insert into RP_SRCHD values ('t1',10,'名称','name',1,0,'否'),('t1',8,'价格|人民币','price',2,2,'是'),('t1',6,'价格|日期','tm',3,0,'否')",
				"insert into RP_SRCHD values ('t2',8,'价格|人民币','price',1,2,'是'),('t2',6,'价格|日期','tm',2,0,'否'),('t2',10,'名称','name',3,0,'否')",
				"insert into RP_SRCHC values ('t1','名称','GOODNAME','RP_T_GOODS','text'),('t1','类型','GOODTYPE','RP_T_GOODS','select'),"
						+ "('t1','价格','GOODPRICE_RMB','RP_T_GOODS','text')",
				"insert into sy_columns values ('RP_T_GOODS','GOODTYPE','ED_SHOP_TYPE','SHOP_TYPE','否'),"
						+ "('RP_T_GOODS','GOODPRICE_RMB','ED_SHOP_PARM','SHOP_PVALUE','否')",
				"insert into ED_SHOP_STORE (SHOP_STORENO,GOODNAME,GOODPRICE_RMB,SAVETM) values "
						+ "('rp1','apple','3.5','2024-01-10'),('rp2','pear','2','2024-03-01'),('rp3','apricot','10','2024-01-20')",
				"insert into ED_SHOP_TYPE (SHOP_TYPEID,SHOP_TYPE,PARENTID) values ('9','root',null),('901','leaf','9')");
	}

	@Test
	public void reportDataWithConditionsAndFooter() {
		FChart fc = new FChart();
		// With no condition all 3 rows match, and price, the column flagged '是', is summed: 3.5 +
		// 2 + 10 = 15.5.
		String all = fc.getChartResData("t1", "", "", "name,price,");
		assertTrue(all, all.contains("\"total\" : 3"));
		assertTrue(all, all.contains("\"price\":15.5"));
		// 'ap' matches apple and apricot by part of the name, so the sum is 3.5 + 10 = 13.5.
		String some = fc.getChartResData("t1", "GOODNAME", "ap", "name,price,");
		assertTrue(some, some.contains("\"total\" : 2") && some.contains("\"price\":13.5") && !some.contains("pear"));
		// Values are given per field, comma-separated, and ';' joins alternatives for one field:
		// GOODNAME is pear or apple, and the empty price value adds no restriction.
		String any = fc.getChartResData("t1", "GOODNAME,GOODPRICE_RMB", "pear;apple,", "name,price,");
		assertTrue(any, any.contains("\"total\" : 2") && !any.contains("apricot"));
		// '^' splits a from-to range; apple and apricot fall inside the January range, while
		// pear's March date does not.
		String range = fc.getChartResData("t1", "SAVETM", "2024-01-01^2024-01-31", "name,price,");
		assertTrue(range, range.contains("\"total\" : 2") && !range.contains("pear"));
		try {
			// A field containing a space is not a column name and must raise
			// IllegalArgumentException.
			fc.getChartResData("t1", "GOOD NAME", "ap", "name,price,");
			fail("a condition field that is no column name");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void selectListPagedAndWhole() {
		FChart fc = new FChart();
		// With no page, the whole table comes back as JSON objects holding col, id and parentid.
		String whole = fc.getSelList("ED_SHOP_TYPE", "SHOP_TYPEID", null, null);
		assertTrue(whole, whole.contains("{\"col\":\"leaf\",\"id\":901,\"parentid\":9}"));
		// Page "1" must yield no more than 10 col entries.
		String paged = fc.getSelList("ED_SHOP_TYPE", "SHOP_TYPEID", null, "1");
		assertTrue(paged, paged.split("\"col\"").length - 1 <= 10);
		List<Map<String, Object>> tree = fc.getSelList_tree("ED_SHOP_TYPE", "SHOP_TYPEID", null).getPager().getVlst();
		assertTrue(tree.toString(), tree.toString().contains("col=leaf"));
	}

	@Test
	public void reportDefinitionHeadersAndQueryColumns() {
		Chart c = new FChart().getChartData("t1");
		assertEquals("商品报表", c.getRp_main().getSingleData().get("search"));
		// 1 because some headers contain |, which needs a second header row.
		assertEquals(1, c.getCol().getMuiltColumn());
		List<Object> one = c.getCol().getColumnOne();
		// Row one has 名称 and one 价格 group; the group spans its 2 sub-columns and its width 14 is 8
		// + 6.
		assertEquals(2, one.size());
		Map<?, ?> group = (Map<?, ?>) one.get(1);
		assertEquals("价格", group.get("remarks"));
		assertEquals(2, group.get("span"));
		assertEquals(14, group.get("width"));
		// Row two holds the two sub-headers 人民币 and 日期.
		assertEquals(2, c.getCol().getColumnTwo().size());
		// Result columns in sortrank order, each followed by a comma.
		assertEquals("name,price,tm,", c.getRes_col_str());
		BaseVo q = c.getRp_query();
		assertEquals("GOODNAME,GOODTYPE,GOODPRICE_RMB,", c.getQuery_col_str());
		Map<String, Object> type = q.getPager().getVlst().get(1);
		// GOODTYPE maps through sy_columns to ED_SHOP_TYPE, given here in lower case, and counts
		// as a tree; GOODPRICE_RMB maps to ED_SHOP_PARM and GOODNAME has no mapping, and neither
		// is a tree.
		assertEquals("ed_shop_type", type.get("ftable"));
		assertEquals(true, type.get("istree"));
		assertEquals(false, q.getPager().getVlst().get(2).get("istree"));
		assertEquals(false, q.getPager().getVlst().get(0).get("istree"));
	}

	@Test
	public void exportWritesHeaderRowsAndTableRows() throws Exception {
		String table = "<table><thead><tr><td>名称</td><td>价格</td><td>日期</td></tr></thead><tbody>"
				+ "<tr><td>apple</td><td>3.5</td><td>2024-01-10</td></tr><tr><td>pear</td><td>2</td><td>2024-03-01</td></tr></tbody></table>";
		Sheet sheet = export("t1", table);
		// jxl's getCell takes column then row: row 0 holds the top headers, row 1 the sub-headers,
		// and rows 2 and 3 the table body, so 4 rows in all.
		assertEquals("名称", sheet.getCell(0, 0).getContents());
		assertEquals("价格", sheet.getCell(1, 0).getContents());
		assertEquals("人民币", sheet.getCell(1, 1).getContents());
		assertEquals("日期", sheet.getCell(2, 1).getContents());
		assertEquals("apple", sheet.getCell(0, 2).getContents());
		assertEquals("2", sheet.getCell(1, 3).getContents());
		assertEquals(4, sheet.getRows());
		// In t2 the group sorts first, so 价格 and its sub-headers take columns 0 and 1 and 名称 moves
		// to column 2.
		Sheet groupFirst = export("t2", table);
		assertEquals("价格", groupFirst.getCell(0, 0).getContents());
		assertEquals("人民币", groupFirst.getCell(0, 1).getContents());
		assertEquals("日期", groupFirst.getCell(1, 1).getContents());
		assertEquals("名称", groupFirst.getCell(2, 0).getContents());
		try {
			// A table without thead and tbody must end in a RuntimeException.
			export("t1", "<table><tr><td>apple</td></tr></table>");
			fail("a table without its head and body");
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Runs ExportExcel into memory, checks that the download header names goods.xls, and returns
	 * the first sheet of the written workbook.
	 */
	private Sheet export(String rpid, String table) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Map<String, String> headers = new HashMap<String, String>();
		// Only write(int) stores bytes; isReady always reports true and any write listener is
		// ignored.
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}
			public boolean isReady() {
				return true;
			}
			public void setWriteListener(WriteListener l) {
			}
		};
		// The proxy answers getOutputStream with the buffer and records setHeader pairs; every
		// other call returns null, so a call to a response method with a primitive result would
		// throw.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().equals("getOutputStream")) {
						return out;
					} else if (m.getName().equals("setHeader")) {
						headers.put((String) a[0], (String) a[1]);
					}
					return null;
				});
		ExportExcel.exportExcel(response, rpid, "goods", "", "", table);
		assertEquals("attachment;filename=goods.xls", headers.get("Content-disposition"));
		// Parsing the captured bytes requires that a complete workbook was written.
		return Workbook.getWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheet(0);
	}
}
