/*
 * JUnit tests for BaseBiz's menu-driven queries and updates, article categories, project creation
 * and session helpers, run against the databases reached through DB_Util and DB_Util_PMP. One
 * class-level setup rewrites the menu, column, project and category tables, and every test reads
 * those rows. Tests that need an HttpSession take a map-backed one from TestSupport.session().
 */
package com.biz;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.biz.web.ArcTypeBiz;
import com.db.DB_Util;
import com.db.DB_Util_PMP;
import com.dz.sys.BaseVo;

import fz.tools.SessionManger;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

public class BaseBizTest {

	@BeforeClass
	public static void menus() {
		// Deletes first so that reruns start from the same rows. m1 is a live menu whose add SQL
		// uses the $#ser token and whose list SQL uses #empid# and two ? slots; m2 is flagged
		// deleted with '是'. Query columns are inserted out of sortrank order on purpose.
		sql("delete from sys_menu", "delete from sys_query_col", "delete from sys_col", "delete from SYS_PROJECT",
				"delete from arc_type",
				"insert into sys_menu (Id,menuname,add_sql,list_sql,deleted) values ('m1','项目',"
						+ "'insert into SYS_PROJECT (id,projectname,remarks) values (''$#ser'',?,?)',"
						+ "'select * from SYS_PROJECT where remarks=''#empid#'' and projectname in (?,?) order by projectname','否'),"
						+ "('m2','旧','','','是')",
				"insert into sys_query_col (Id,menuid,colname,remarks,sortrank) values ('q2','m1','remarks','备注',2),('q1','m1','projectname','名称',1)",
				"insert into sys_col (Id,menuid,colname,coltype,coltype_ext,sortrank) values "
						+ "('c1','m1','remarks','select','1,0#是,否',1),('c2','m1','projectname','text','',2)",
				"insert into SYS_PROJECT values ('1','p1','9999'),('2','p2','9999'),('3','p3','9999'),('4','p1','8888')");
		// Runs only after every row exists and before any test asks BaseBiz for menu data.
		BaseBiz.setInit(false);
	}

	@Test
	public void menuDefinitions() {
		assertEquals("项目", BaseBiz.getMenu("m1").get("menuname"));
		// m2 is not returned because its deleted flag is '是'.
		assertNull(BaseBiz.getMenu("m2"));
		List<Map<String, Object>> q = BaseBiz.getMenuQueryCol("m1");
		// q1 comes first because of sortrank 1, even though it was inserted after q2.
		assertEquals("projectname", q.get(0).get("colname"));
		assertEquals(2, q.size());
		List<Map<String, Object>> e = BaseBiz.getMenuEditCol("m1");
		// The select column's '1,0#是,否' splits at # into values 1,0 and labels 是,否, paired by
		// position into one map per option; the text column c2 gets no slst.
		assertEquals("[{1=是}, {0=否}]", e.get(0).get("slst").toString());
		assertNull(e.get(1).get("slst"));
		// SQL keys are the menu id followed by _addSQL or _listSQL.
		assertTrue(BaseBiz.getSQL("m1_addSQL").startsWith("insert into SYS_PROJECT"));
	}

	@Test
	public void queryListFillsSessionNamesAndArgs() {
		HttpSession s = TestSupport.session();
		s.setAttribute("empid", "9999");
		// #empid# is replaced by the session's empid 9999 and 'p1,p3' fills the two ? slots, so
		// the p1 row with remarks 8888 stays out.
		BaseVo bs = BaseBiz.queryLIST("m1_listSQL", null, "p1,p3", "1", "10", "DB_Util_PMP", s);
		assertEquals("p1,p3,", bs.getListArray("projectname"));
		assertEquals(2, bs.getPager().getPageCont());
		// An empty key means the given SQL text is used; with page 2 and size 2 over ids 1, 2 and
		// 3, only id 3 is on the second page.
		BaseVo page2 = BaseBiz.queryLIST("", "select * from SYS_PROJECT where remarks='#empid#' order by id", "", "2", "2", "DB_Util", s);
		assertEquals("3,", page2.getListArray("id"));
		// An unknown utility class name gives null instead of a result.
		assertNull(BaseBiz.queryLIST("", "select 1", "", "1", "1", "NoSuchUtil", s));
		// #dept# has no value in the session, so the query matches no rows.
		assertEquals(0, BaseBiz.queryLIST("", "select * from SYS_PROJECT where remarks='#dept#'", "", "1", "10", "DB_Util", s)
				.getPager().getPageCont());
		// H_queryLIST takes the utility class itself and binds either an argument array or a
		// single string.
		BaseVo h = BaseBiz.H_queryLIST(null, "select * from SYS_PROJECT where remarks=? order by id", new String[] { "8888" }, "1", "10",
				DB_Util.class);
		assertEquals("4,", h.getListArray("id"));
		assertEquals("1,4,", BaseBiz.H_queryLIST(null, "select * from SYS_PROJECT where projectname=? order by id", "p1", "1", "10",
				DB_Util_PMP.class).getListArray("id"));
	}

	@Test
	public void updateWithSerialsAndInLists() {
		// Arguments are split on ###; $#ser in the add SQL becomes a 23-digit serial id, checked
		// below.
		assertTrue(BaseBiz.DB_Update("m1_addSQL", null, "新项目###备注", "DB_Util").getRes());
		Map<String, Object> row = DB_Util.getData("select * from SYS_PROJECT where projectname='新项目'").getSingleData();
		assertTrue(String.valueOf(row.get("id")).matches("\\d{23}"));
		sql("insert into SYS_PROJECT values ('5','q5','u'),('6','q6','u'),('7','q7','u')");
		// Inside the second argument ,#, separates the values for the single IN (?), so 5, 6 and 7
		// fill it; projectname<>q7 then leaves only rows 5 and 6 updated.
		assertTrue(BaseBiz.DB_Update(null, "update SYS_PROJECT set remarks=? where id in (?) and projectname<>?", "done###5,#,6,#,7###q7",
				"DB_Util_PMP").getRes());
		assertEquals("5,6,", DB_Util.getData("select * from SYS_PROJECT where remarks='done' order by id").getListArray("id"));
		// $#time is replaced by a timestamp in yyyy-MM-dd HH:mm:ss form.
		assertTrue(BaseBiz.DB_Update(null, "update SYS_PROJECT set remarks='$#time' where id=?", "7", "DB_Util").getRes());
		assertTrue(String.valueOf(DB_Util.getData("select remarks from SYS_PROJECT where id='7'").getSingleData().get("remarks"))
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void articleCategoriesNumberedUnderTheParent() {
		assertTrue(BaseBiz.addArcType("0", "新闻", "", "1", "news").getRes());
		BaseBiz.addArcType("01", "国内", "", "2", "news/in");
		BaseBiz.addArcType("01", "国际", "", "1", "news/out");
		ArcTypeBiz biz = new ArcTypeBiz();
		// Children of 01 get ids 0101 and 0102 in insert order, and the list is expected as 0102
		// before 0101, following the fourth argument 1 before 2.
		assertEquals("0102,0101,", biz.getArcTypeList("01", null).getListArray("Id"));
		assertEquals(3, biz.getArcTypeList("all", null).getPager().getPageCont());
		// Passing '是' as the second argument filters this parent down to no rows.
		assertEquals(0, biz.getArcTypeList("01", "是").getPager().getPageCont());
		for (int i = 3; i <= 10; i++) {
			assertTrue(BaseBiz.addArcType("01", "类" + i, "", String.valueOf(i), "c").getRes());
		}
		// Eight more children take 0103 through 0110, so the tenth child's suffix is 10.
		assertEquals(1, DB_Util.getData("select * from arc_type where Id='0110'").getPager().getPageCont());
	}

	@Test
	public void projectsAndSession() {
		assertTrue(new DwrProManger().addPro("工程", "说明"));
		assertEquals("说明", DB_Util.getData("select * from SYS_PROJECT where projectname='工程'").getSingleData().get("remarks"));
		HttpSession s = TestSupport.session();
		SessionManger sm = new SessionManger();
		sm.addSession("user", "u1", s);
		// TreeMap sorts the keys so the string form is stable; the stored map holds the value u1,
		// the sid s1 and the colname c.
		assertEquals("{colname=c, name=u1, sid=s1}", new java.util.TreeMap<String, Object>((Map<String, Object>) sm.getSessionAtt("user", "s1", "c", s)).toString());
	}
}
