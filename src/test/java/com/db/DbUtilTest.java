/*
 * Tests the DB_Util family against the live database through TestSupport.sql. rows() runs before
 * each test and resets store rows du1, du2 and du3 to names a, b and c, so every test starts from
 * those three. The tests cover paging, typed "$#" parameter suffixes, rollback and batch
 * transactions, and the guards deleteRec keeps in each of five classes. They also cover alias
 * stars, null values, c3p0 pool reuse and reading the database name from the URL.
 */
package com.db;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dz.sys.BaseVo;

import fz.tools.SysMessage;

import com.mchange.v2.c3p0.C3P0Registry;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DbUtilTest {
	/**
	 * The ORDER BY fixes row positions, and later tests count rows through this query.
	 */
	private static final String DU = "select * from ED_SHOP_STORE where SHOP_STORENO like 'du%' order by SHOP_STORENO";

	@Before
	public void rows() {
		sql("delete from ED_SHOP_STORE where SHOP_STORENO like 'du%'",
				"insert into ED_SHOP_STORE (SHOP_STORENO,GOODNAME) values ('du1','a'),('du2','b'),('du3','c')");
	}

	@Test
	public void paging() {
		// The asserts hold only with two rows a page, so the three rows make two pages and page
		// two holds du3 alone. pageCont is the total row count.
		Pager p = DB_Util.getPageData(DU, "3", "2").getPager();
		assertEquals(2, p.getPage());
		assertEquals(2, p.getTotalPage());
		assertEquals(3, p.getPageCont());
		assertEquals("du3", p.getObj().get("SHOP_STORENO"));
		// Empty paging arguments fall back to 10 rows a page, so all three rows come back.
		Pager all = DB_Util.getPageData(DU, "", "").getPager();
		assertEquals(10, all.getPageSize());
		assertEquals(3, all.getVlst().size());
		// getListArray joins a column with a trailing comma, so the first two rows give "a,b,".
		BaseVo named = DB_Util_PMP.getPageData(DU.replace("*", "GOODNAME n"), new String[0], "1", "2");
		assertEquals("a,b,", named.getListArray("n"));
	}

	@Test
	public void valueTypes() {
		// The suffix after "$#" picks how a value is bound: "time" binds the current time,
		// "ortamp" parses the given timestamp, and "int" binds an integer.
		SysMessage m = DB_Util.dBPSupdate("update ED_SHOP_STORE set SAVETM=?,LIMITTM=?,GOODSKS=? where SHOP_STORENO=?",
				new String[] { "$#time", "2020-05-06 07:08:09$#ortamp", "7$#int", "du1" }, null);
		assertTrue(m.getErrorMessage(), m.getRes());
		assertEquals("更新成功", m.getErrorMessage());
		Map<String, Object> r = DB_Util.getData("select * from ED_SHOP_STORE where SHOP_STORENO='du1'").getSingleData();
		assertTrue(String.valueOf(r.get("LIMITTM")).startsWith("2020-05-06 07:08:09"));
		assertTrue(String.valueOf(r.get("SAVETM")).startsWith(fz.tools.Time_util.getFullTime()));
		assertEquals("7", r.get("GOODSKS"));
		// "x" is not an integer, so the update reports failure instead of throwing.
		SysMessage bad = DB_Util.dBPSupdate("update ED_SHOP_STORE set GOODSKS=? where SHOP_STORENO='du1'", new String[] { "x$#int" }, null);
		assertFalse(bad.getRes());
		assertTrue(bad.getErrorMessage().startsWith("操作失败"));
	}

	@Test
	public void transactionsCommitOrRollBack() {
		// The first update is valid and the second hits a missing table. Rollback must leave du1's
		// name as "a".
		SysMessage failed = DB_Util.dBPS_mulitUpdate("update ED_SHOP_STORE set GOODNAME=? where SHOP_STORENO=?", new String[] { "z", "du1" },
				"update NO_SUCH_TABLE set A=?", new String[] { "1" }, null, null, null, null, null, null);
		assertFalse(failed.getRes());
		assertEquals("a", DB_Util.getData("select GOODNAME from ED_SHOP_STORE where SHOP_STORENO='du1'").getSingleData().get("goodname"));
		// One update plus a batch insert of du4 and du5 commit together, giving z,b,c,d,e in
		// order.
		SysMessage ok = DB_Util.DBbatch_SW("update ED_SHOP_STORE set GOODNAME=? where SHOP_STORENO=?", new String[] { "z", "du1" },
				"insert into ED_SHOP_STORE (SHOP_STORENO,GOODNAME) values (?,?)",
				Arrays.asList(new String[] { "du4", "d" }, new String[] { "du5", "e" }));
		assertTrue(ok.getRes());
		assertEquals("z,b,c,d,e,", DB_Util.getData(DU).getListArray("GOODNAME"));
	}

	@Test
	public void deleteNeedsWholeConditions() throws Exception {
		// Reflection runs the same checks on five classes. A null column array, or two columns
		// with one value, must return false and delete nothing, and the count is still 3 after
		// each class.
		for (Class<?> u : new Class<?>[] { DB_Util.class, DB_Util_1.class, DB_Util_2.class, DB_Util_100.class, DB_Util_PMP.class }) {
			Method del = u.getMethod("deleteRec", String.class, String[].class, String[].class);
			assertFalse(u.getName(), (Boolean) del.invoke(null, "pmp.ED_SHOP_STORE", null, new String[0]));
			assertFalse(u.getName(), (Boolean) del.invoke(null, "pmp.ED_SHOP_STORE", new String[] { "SHOP_STORENO", "GOODNAME" },
					new String[] { "du1" }));
			assertEquals(u.getName(), 3, DB_Util.getData(DU).getPager().getPageCont());
		}
		// One column with one matching value does delete, leaving 2 rows.
		assertTrue(DB_Util_2.deleteRec("ED_SHOP_STORE", new String[] { "SHOP_STORENO" }, "du1"));
		assertEquals(2, DB_Util.getData(DU).getPager().getPageCont());
	}

	@Test
	public void aliasStarNullValuesAndCatalogPool() {
		String star = "select t.* from ED_SHOP_STORE t where SHOP_STORENO like 'du%' order by SHOP_STORENO";
		assertEquals("a,b,c,", DB_Util.getData(star).getListArray("GOODNAME"));
		assertEquals("a,b,c,", DB_Util_PMP.getData(star).getListArray("GOODNAME"));
		assertEquals("a,b,c,", DB_Util_2.getData(star).getListArray("GOODNAME"));
		assertEquals("a,b,c,", DB_Util_1.getData(star).getListArray("GOODNAME"));
		assertTrue(DB_Util_2.dBPSupdate("update ED_SHOP_STORE set KEYWORD=? where SHOP_STORENO=?", new Object[] { null, "du1" }, null).getRes());
		assertTrue(DB_Util.dBPSupdate("update ED_SHOP_STORE set GOODCONT=? where SHOP_STORENO=?", new Object[] { null, "du1" }, null).getRes());
		// The null value stores SQL NULL, which the "is null" count finds.
		assertTrue(DB_Util_PMP.insertRec("ED_SHOP_STORE", new String[] { "SHOP_STORENO", "GOODNAME" }, "du9", null));
		assertEquals(1, DB_Util.getData("select * from ED_SHOP_STORE where SHOP_STORENO='du9' and GOODNAME is null").getPager().getPageCont());
		DataPack unordered = DB_Util_1.queryTable("ED_SHOP_STORE", null, null, new String(""), null);
		assertNotNull(unordered.getRes());
		// The DataPack comes back holding its connection, so the caller closes it.
		unordered.closeConnect();
		// Three queries that differ only in alias may add at most one data source to the c3p0
		// registry, so the pool is reused and not made per query.
		int pools = C3P0Registry.getPooledDataSources().size();
		for (int i = 0; i < 3; i++) {
			DB_Util_PMP.getData("select * from ED_SHOP_STORE t" + i + " where 1=0");
		}
		assertTrue(C3P0Registry.getPooledDataSources().size() <= pools + 1);
	}

	@Test
	public void databaseNameOnAnyPort() {
		// The URL is restored in finally so other tests keep the configured database. A
		// non-default port and a query string must still yield "shop".
		String url = DB_Util.getDbURL();
		try {
			DB_Util.setDbURL("jdbc:mysql://db.example:3307/shop?useUnicode=true");
			assertEquals("shop", DB_Util.getDBName());
		} finally {
			DB_Util.setDbURL(url);
		}
	}
}
