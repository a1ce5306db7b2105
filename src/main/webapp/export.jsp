<%@ page contentType="application/msexcel" pageEncoding="UTF-8" import="fz.tools.ExportExcel"%><%
request.setCharacterEncoding("UTF-8");
ExportExcel.exportExcel(response, request.getParameter("rpid"), request.getParameter("fileName"),
		request.getParameter("col1"), request.getParameter("col2"), request.getParameter("tableString"));
%>