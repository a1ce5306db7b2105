/*
 * Serves chart data over HTTP: GET and POST share one handler that reads request parameters,
 * passes them to FChart and writes the returned value as the whole response body. The method
 * parameter picks the work: chart_sellist asks FChart.getSelList for a list page, while an absent
 * or empty value sends the t, params, pvs and res_str parameters to FChart.getChartResData.
 */
package com.biz.web.ser;

import com.biz.FChart;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The request encoding must be set before the first getParameter call, or the body is
		// decoded with the container default.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		String method=request.getParameter("method");
		// A non-empty method other than chart_sellist matches no branch, so the response body is
		// left empty.
		if(method!=null&&!"".equals(method)){
			if(method.equals("chart_sellist")){
				chart_sellist(request,response);
			}
		}
		else{
		p_chart(request,response);
		}
	}
	
	
	private void p_chart(HttpServletRequest request, HttpServletResponse response) throws IOException{
		String t1=request.getParameter("t");
		String params=request.getParameter("params");
		String pvs = request.getParameter("pvs");
		String res_str=request.getParameter("res_str");
		if("GET".equals(request.getMethod())){//查询串由容器按ISO-8859-1解码，POST体已按utf-8解码
			pvs = new String(pvs.getBytes("ISO-8859-1"), "UTF-8");
			res_str = new String(res_str.getBytes("ISO-8859-1"), "UTF-8");
		}
		PrintWriter out=response.getWriter();
		out.println(new FChart().getChartResData(t1,params,pvs,res_str));
		out.flush();
		out.close();
		
	}
	
	private void chart_sellist(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String tabname=request.getParameter("tabname");
		String tid=request.getParameter("tid");
		String col=request.getParameter("col");
		String page=request.getParameter("page");
		PrintWriter out=response.getWriter();
		out.println(new FChart().getSelList(tabname,tid,col,page));
		out.flush();
		out.close();
	}
}
