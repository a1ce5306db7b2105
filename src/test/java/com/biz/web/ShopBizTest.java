/*
 * JUnit tests for ShopBiz covering login, goods records and their images, goods type trees, orders
 * and shipping, news, shop parameters, and generated static pages. The tables are emptied once for
 * the whole class, not before each test, so each test creates the rows it reads. The static page
 * test also runs a FrontSite stub serving pages from the application's root folder.
 */
package com.biz.web;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.biz.TestSupport;
import com.db.DB_Util;
import com.db.DB_Util_100;
import com.dz.sys.BaseVo;

import fz.tools.DownLoadFile;
import fz.tools.SysMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopBizTest {
	private final ShopBiz biz = new ShopBiz();

	@BeforeClass
	public static void clean() {
		// sa.SY_CLUE is cleared here through DB_Util and read later through DB_Util_100.
		sql("delete from ED_SHOP_STORE", "delete from ED_SHOP_TYPE", "delete from ED_SHOP_ORDER", "delete from ED_SHOP_DETAL",
				"delete from ED_DD100_NEWS", "delete from ED_SHOP_PARM", "delete from sa.SY_CLUE");
	}

	/**
	 * Asserts that the result holds exactly one row and returns it.
	 */
	private static Map<String, Object> one(BaseVo bs) {
		assertEquals(1, bs.getPager().getVlst().size());
		return bs.getSingleData();
	}

	@Test
	public void login() {
		HttpSession s = TestSupport.session();
		// A failed login must leave no empid in the session.
		assertFalse(biz.login("9999", "wrong", s).getRes());
		assertNull(s.getAttribute("empid"));
		// Spaces around the id are trimmed, and admin is the password while shop.password is
		// unset; success stores empid 9999.
		SysMessage ok = biz.login(" 9999 ", "admin", s);
		assertTrue(ok.getRes());
		assertEquals("9999", s.getAttribute("empid"));
		// With shop.password set, only that value works and admin is refused; the property is
		// cleared afterwards so other tests see the default.
		System.setProperty("shop.password", "s3cret");
		try {
			assertFalse(biz.login("9999", "admin", TestSupport.session()).getRes());
			assertTrue(biz.login("9999", "s3cret", TestSupport.session()).getRes());
		} finally {
			System.clearProperty("shop.password");
		}
	}

	@Test
	public void goods() {
		// An empty id creates a record and returns the new id in obj; null does the same for pear
		// below.
		SysMessage m = biz.saveGoods("", "9999", "红苹果", "3.5", "10", "9", "甜", "0101", "5", "fruit", "", "", "", "");
		assertTrue(m.getErrorMessage(), m.getRes());
		String id = (String) m.getObj();
		String pear = (String) biz.saveGoods(null, "9999", "pear", "2", "1", "1", "", "02", "1", "", "", "", "", "").getObj();
		assertEquals("红苹果", one(biz.getGoodsById(id)).get("GOODNAME"));
		// Passing the id updates the record, including the limit time and LIMIT_ZHB.
		assertTrue(biz.saveGoods(id, "9999", "青苹果", "4", "10", "9", "酸", "0102", "5", "apple", "u", "1", "2025-01-02 03:04:05", "8")
				.getRes());
		Map<String, Object> g = one(biz.getGoodsById(id));
		assertEquals("青苹果", g.get("GOODNAME"));
		assertTrue(String.valueOf(g.get("LIMITTM")).startsWith("2025-01-02 03:04:05"));
		assertEquals("8", g.get("LIMIT_ZHB"));

		// all lists both goods; the search prefix matches the keyword apple; a type code such as
		// 01 matches goods whose type starts with it, here 0102.
		assertEquals(2, biz.getGoodsLst("all", "1").getPager().getPageCont());
		assertEquals(id + ",", biz.getGoodsLst("searchapple", "1").getListArray("SHOP_STORENO"));
		assertEquals(id + ",", biz.getGoodsLst("01", "1").getListArray("SHOP_STORENO"));
		assertEquals(pear + ",", biz.getGoodsLst("02", "1").getListArray("SHOP_STORENO"));

		// The tj call marks pear as recommended with an image; delTJ takes quoted ids and clears
		// the mark again.
		assertTrue(biz.editGoodsTJ(pear, "tj.jpg").getRes());
		assertEquals(pear + ",", biz.getGoodsLst("tj", "1").getListArray("SHOP_STORENO"));
		assertTrue(biz.delTJ("'" + pear + "'").getRes());
		assertEquals(0, biz.getGoodsLst("tj", "1").getPager().getPageCont());
		// editGoodsRM sets RMMK on every id in the comma list.
		assertTrue(biz.editGoodsRM(id + "," + pear, "1").getRes());
		assertEquals("1", one(biz.getGoodsById(pear)).get("RMMK"));

		// saveImg returns the stored file name in errorCode, and the column name is matched
		// without regard to case.
		SysMessage img = biz.saveImg("a.jpg", "pic1", id);
		assertEquals("a.jpg", img.getErrorCode());
		biz.saveImg("b.jpg", "PIC2", id);
		// A column spec carrying an assignment and a second column is refused.
		assertFalse(biz.saveImg("x", "PIC1=1,GOODNAME", id).getRes());
		// exChangeImg(1, 2) swaps PIC1 and PIC2, so a.jpg and b.jpg trade places.
		assertTrue(biz.exChangeImg(1, 2, id).getRes());
		g = one(biz.getGoodsById(id));
		assertEquals("b.jpg", g.get("PIC1"));
		assertEquals("a.jpg", g.get("PIC2"));
		// An empty goods id creates a new record for the image and returns its id.
		String placeholder = (String) biz.saveImg("c.jpg", "pic3", "").getObj();
		assertEquals("c.jpg", one(biz.getGoodsById(placeholder)).get("PIC3"));

		assertTrue(biz.delGoods(pear).getRes());
		assertEquals(id + ",", biz.getGoodsLst("all", "1").getListArray("SHOP_STORENO"));
	}

	@Test
	public void goodsTypes() {
		// The third argument is the parent: empty makes top-level ids 00 and 01, and 00 makes
		// children 0000 and 0001. The fourth argument orders lists, so 梨 with 1 comes before 苹果
		// with 2.
		assertTrue(biz.addGoodsType_M("水果", "", "", 1).getRes());
		biz.addGoodsType_M("蔬菜", "", "", 2);
		biz.addGoodsType_M("苹果", "", "00", 2);
		biz.addGoodsType_M("梨", "", "00", 1);
		assertEquals("00,01,", biz.getGoodsType_M("").getListArray("SHOP_TYPEID"));
		assertEquals("0001,0000,", biz.getGoodsType_M("00").getListArray("SHOP_TYPEID"));
		// The edit prefix before the id updates type 00 instead of adding one, and its new order 3
		// puts it after 01.
		assertTrue(biz.addGoodsType_M("鲜果", "r", "edit00", 3).getRes());
		assertEquals("01,00,", biz.getGoodsType_M("").getListArray("SHOP_TYPEID"));
		assertEquals(4, biz.getGoodsType_M("alltype").getPager().getPageCont());

		// Copies the two quoted children under 01 as 0100 and 0101, keeping their names; the space
		// before the target is tolerated.
		assertTrue(biz.copyGoodsType("'0000','0001'", " '01'").getRes());
		BaseVo copied = biz.getGoodsType_M("01");
		assertEquals("0100,0101,", copied.getListArray("SHOP_TYPEID"));
		assertTrue(copied.getListArray("SHOP_TYPE").contains("苹果") && copied.getListArray("SHOP_TYPE").contains("梨"));
		// A second copy with unquoted ids is numbered 0102 and leaves only that child listed under
		// 01.
		biz.copyGoodsType("0000", "01");
		assertEquals("0102,", biz.getGoodsType_M("01").getListArray("SHOP_TYPEID"));

		assertTrue(biz.delST("0102").getRes());
		assertEquals(0, biz.getGoodsType_M("01").getPager().getPageCont());

		// addType appends 99 to the end of getGoodsType's list and delType removes it, restoring
		// the earlier size.
		int cached = biz.getGoodsType().getPager().getVlst().size();
		biz.addType("99", "其他");
		List<Map<String, Object>> types = biz.getGoodsType().getPager().getVlst();
		assertEquals(cached + 1, types.size());
		assertEquals("99", types.get(types.size() - 1).get("SHOP_TYPEID"));
		biz.delType("99");
		assertEquals(cached, biz.getGoodsType().getPager().getVlst().size());

		// After delType on 0000, a new child of 00 must still be created, and it must be numbered
		// 0002.
		biz.delType("0000");
		SysMessage peach = biz.addGoodsType_M("桃", "", "00", 3);
		assertTrue(peach.getErrorMessage(), peach.getRes());
		assertEquals(1, DB_Util.getData("select * from ED_SHOP_TYPE where SHOP_TYPEID='0002'").getPager().getPageCont());
	}

	@Test
	public void orders() {
		// o1 waits for shipment with two detail rows, and o2 is already complete.
		sql("insert into ED_SHOP_ORDER (SHOP_ORDERNO,CURSTATE,SAVETM) values ('o1','等待发货',now()),('o2','已完成',now())",
				"insert into ED_SHOP_DETAL (SHOP_DETALNO,SHOP_ORDERNO,CURSTATE) values ('d1','o1','等待发货'),('d2','o1','等待发货')");
		assertEquals("o1,", biz.getAllOrder("等待发货", "1").getListArray("SHOP_ORDERNO"));
		BaseVo o = biz.getOrderById("o1");
		assertEquals("o1", one(o).get("SHOP_ORDERNO"));
		assertEquals(2, o.getChildBaseVo().getPager().getVlst().size());

		// Shipping detail d1 moves o1 to 等待收货, stores the tracking code on the detail, and writes
		// a clue row, keyed by the phone number, whose remarks hold the receiver's name and the
		// code.
		assertTrue(biz.sendGoods("o1", "d1", "顺丰", "SF1", "张三", "13800000000").getRes());
		assertEquals("o1,", biz.getAllOrder("等待收货", "1").getListArray("SHOP_ORDERNO"));
		assertEquals("SF1", one(DB_Util.getData("select * from ED_SHOP_DETAL where SHOP_DETALNO='d1'")).get("KDCODE"));
		String clue = (String) one(DB_Util_100.getData("select REMARKS from sa.SY_CLUE where TELNO='13800000000'")).get("remarks");
		assertTrue(clue, clue.contains("张三") && clue.contains("SF1"));

		// mkFinish sets the order and both of its details to 已完成, so two orders are complete.
		assertTrue(biz.mkFinish("o1", "已完成").getRes());
		assertEquals(2, biz.getAllOrder("已完成", "1").getPager().getPageCont());
		assertEquals("已完成,已完成,", biz.getOrderById("o1").getChildBaseVo().getListArray("CURSTATE"));
	}

	@Test
	public void news() {
		sql("delete from ED_DD100_NEWS");
		assertTrue(biz.editNews("", "shop", "开业", "内容").getRes());
		biz.editNews(null, "all", "公告", "x");
		biz.editNews("", "help", "帮助", "y");
		// all lists every item; the shop filter returns 2 of the 3, one of them the shop item, so
		// the next lines pick that row by its TYPE.
		assertEquals(3, biz.getNews("1", "all").getPager().getPageCont());
		BaseVo shop = biz.getNews("1", "shop");
		assertEquals(2, shop.getPager().getPageCont());
		String id = (String) shop.getPager().getVlst().get(shop.getPager().getVlst().get(0).get("TYPE").equals("shop") ? 0 : 1)
				.get("DD100_NEWSNO");
		// Editing keeps the stored type shop even though help is passed.
		assertTrue(biz.editNews(id, "help", "开业啦", "新内容").getRes());
		Map<String, Object> n = one(biz.getNewsById(id));
		assertEquals("开业啦", n.get("TITLE"));
		assertEquals("shop", n.get("TYPE"));
		assertTrue(biz.delNews(id));
		assertEquals(1, biz.getNews("1", "shop").getPager().getPageCont());
	}

	@Test
	public void params() {
		sql("insert into ED_SHOP_PARM values ('rate','10'),('name','店')");
		// A null name returns every parameter.
		assertEquals(2, biz.getParams(null).getPager().getVlst().size());
		assertTrue(biz.editParams("rate", "12").getRes());
		assertEquals("12", one(biz.getParams("rate")).get("SHOP_PVALUE"));
	}

	@Test
	public void staticPagesFromTheFrontSite() throws Exception {
		// The folder before pmp in the application path is the root that both the stub and ShopBiz
		// work under.
		String root = DB_Util.getAppPath().split("pmp")[0];
		new File(root + "pmp/a/news").mkdirs();
		int port = TestSupport.freePort();
		Process front = TestSupport.stub("FrontSite", port, root);
		try {
			// Page generation now fetches from the stub.
			ShopBiz.setAppUrl("http://localhost:" + port + "/");
			// Saving news writes pmp/a/news/news_<id>.html, holding what the stub returned for
			// /net/news.jsp with that id.
			biz.editNews("", "all", "t", "c");
			String id = (String) biz.getNews("1", "all").getPager().getVlst().get(0).get("DD100_NEWSNO");
			String news = new String(Files.readAllBytes(new File(root + "pmp/a/news/news_" + id + ".html").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(news, news.contains("/net/news.jsp") && news.contains("id=" + id));
			File index = new File(root + "dd100/net/shop/index.html");
			// Deleted first, so its presence after saveImg shows that saving an image regenerated
			// it.
			index.delete();
			biz.saveImg("i.jpg", "PIC4", "");
			assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("/net/shop/index.jsp"));
			// downloadFile saves under dd100/WebRoot/net/shop and returns that path; the stub's
			// body, read as GBK, echoes the requested path.
			String saved = new DownLoadFile().downloadFile("http://localhost:" + port + "/img/a.jpg", "a.jpg", null);
			assertTrue(saved, saved.endsWith("dd100/WebRoot/net/shop/a.jpg")
					&& new String(Files.readAllBytes(new File(saved).toPath()), "GBK").contains("/img/a.jpg"));
		} finally {
			// Stops the stub even if an assertion failed.
			front.destroy();
		}
	}
}
