/*
 * JUnit tests for Edkh's assessment flow: question items with four scored options, plans, the
 * items assigned to a plan, an employee taking a plan with its stored score, and deletion. Each
 * test empties the plan, item, link, test, option and employee tables first. Employee e1 builds
 * everything in department d1, and e2 takes the test.
 */
package com.biz.web;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.db.DB_Util;
import com.dz.sys.BaseVo;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class EdkhTest {
	private final Edkh ed = new Edkh();

	@Before
	public void clean() {
		sql("delete from ED_KH_PLAN", "delete from ED_KH_ITEM", "delete from ED_KH_P_ITEM", "delete from ED_KH_TEST",
				"delete from ED_KH_OPTION", "delete from ST_EMP");
	}

	/**
	 * Saves a question with options A to D scored 0, 10, 0 and 5, then finds its generated id by
	 * scanning d1's items for the same text; it fails with that text if none matches.
	 */
	private String item(String text) {
		assertTrue(ed.savePlanItem("e1", "d1", text, "A", "0", "B", "10", "C", "0", "D", "5").getRes());
		for (Map<String, Object> m : ed.getKhItem("d1").getPager().getVlst()) {
			if (text.equals(m.get("KH_ITEM"))) {
				return (String) m.get("KH_ITEMNO");
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void planItemsTestAndScore() {
		String i1 = item("一加一"), i2 = item("二加二");
		assertEquals(2, ed.getKhItem("d1").getPager().getPageCont());
		// savePlan returns the new plan id in obj.
		String plan = (String) ed.savePlan("月考", "2026-01-01", "2026-01-31", "", "e1", "d1").getObj();
		assertEquals("月考", ed.getKhPlanById(plan).getSingleData().get("KH_PLAN"));
		assertEquals(plan + ",", ed.getKhPlan("d1").getListArray("KH_PLANNO"));

		// Item ids go in as a comma list; each assigned item appears in getPlanTest with its text,
		// the plan id and a PNO.
		assertTrue(ed.savePlan_M_Item(plan, i1 + "," + i2, "e1").getRes());
		List<Map<String, Object>> test = ed.getPlanTest(plan).getPager().getVlst();
		assertEquals(2, test.size());
		Map<String, Object> q = test.get(0);
		assertTrue(q.toString(), q.get("KH_ITEM") != null && q.get("KH_PLANNO").equals(plan) && q.get("PNO") != null);
		// Saving the set again with only i2 replaces the earlier set instead of adding to it.
		assertTrue(ed.savePlan_M_Item(plan, i2, "e1").getRes());
		assertEquals("二加二,", ed.getPlanTest(plan).getListArray("KH_ITEM"));
		// savePlan_Item adds one item back with a score of 20, which makes two again.
		assertTrue(ed.savePlan_Item(plan, i1, "20", "e1").getRes());
		assertEquals(2, ed.getPlanTest(plan).getPager().getPageCont());

		// e2 has not taken the plan yet, so it is listed.
		assertEquals(plan + ",", ed.getMyTest("e2", "d1").getListArray("KH_PLANNO"));
		// Answers and scores are parallel comma lists: two answers store two option rows and a
		// total of 10 + 5.5 = 15.5, after which the plan drops out of e2's list.
		assertTrue(ed.saveTest(plan, "p1,p2", "B,D", "10,5.5", "e2").getRes());
		assertEquals(2, DB_Util.getData("select * from ED_KH_OPTION where KH_PLANNO=?", new String[] { plan }).getPager().getPageCont());
		assertEquals("15.5", DB_Util.getData("select SCORE from ED_KH_TEST where OPERID='e2'").getSingleData().get("score"));
		assertEquals(0, ed.getMyTest("e2", "d1").getPager().getPageCont());

		// delItem accepts ids quoted and unquoted within one list.
		assertTrue(ed.delItem("'" + i1 + "', " + i2));
		assertEquals(0, ed.getKhItem("d1").getPager().getPageCont());
		assertTrue(ed.delPlan(plan));
		assertEquals(0, ed.getKhPlan("d1").getPager().getPageCont());
	}

	@Test
	public void employee() {
		sql("insert into ST_EMP values ('1306110682','王五','d1')");
		BaseVo bs = ed.getEmp("1306110682");
		assertEquals("王五", bs.getSingleData().get("EMP"));
	}
}
