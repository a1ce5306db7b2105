/*
 * JUnit tests for BugBiz: creating and editing bug records, listing them by state and level,
 * marking them solved, and paging 20 at a time. Each test starts with ED_SHOP_BUG emptied.
 */
package com.biz.web;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dz.sys.BaseVo;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class BugBizTest {
	private final BugBiz biz = new BugBiz();

	@Before
	public void clean() {
		sql("delete from ED_SHOP_BUG");
	}

	@Test
	public void editListFinishAndGet() {
		// An empty or null id creates a new record, while an existing id updates it.
		assertTrue(biz.editBug("", "ui", "按钮错位", "点击无反应", "2").getRes());
		biz.editBug(null, "db", "慢", "查询慢", "1");
		BaseVo open = biz.getAllBug("未解决", "", "1");
		assertEquals(2, open.getPager().getPageCont());
		Map<String, Object> first = open.getPager().getVlst().get(0);
		assertEquals("按钮错位", first.get("BUGTITLE"));
		String id = (String) first.get("SHOP_BUGNO");
		assertEquals("慢,", biz.getAllBug("", "1", "1").getListArray("BUGTITLE"));
		// A level containing quotes must match nothing rather than widen the filter.
		assertEquals(0, biz.getAllBug("", "x' or '1'='1", "1").getPager().getPageCont());

		assertTrue(biz.editBug(id, "ui", "按钮错位了", "改", "3").getRes());
		Map<String, Object> bug = biz.getBug(id).getSingleData();
		assertEquals("按钮错位了", bug.get("BUGTITLE"));
		assertEquals("3", bug.get("BUGLEV"));

		// finishBug takes ids already wrapped in single quotes.
		assertTrue(biz.finishBug("'" + id + "'").getRes());
		assertEquals("已解决", biz.getBug(id).getSingleData().get("CURSTATE"));
		assertEquals(1, biz.getAllBug("未解决", null, "1").getPager().getPageCont());
	}

	@Test
	public void pagesOfTwenty() {
		// 21 records: page 1 holds 20 and page 2 the last one, so totalPage is 2 while pageCont
		// counts all 21.
		for (int i = 0; i < 21; i++) {
			biz.editBug("", "t", "bug" + i, "", "1");
		}
		BaseVo p1 = biz.getAllBug("", "", "1");
		assertEquals(20, p1.getPager().getVlst().size());
		assertEquals(2, p1.getPager().getTotalPage());
		assertEquals(21, p1.getPager().getPageCont());
		assertEquals(1, biz.getAllBug("", "", "2").getPager().getVlst().size());
	}
}
