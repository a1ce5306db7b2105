/*
 * Holds one plan as a mutable bean: four string fields plus a list of Item entries, each read and
 * replaced through its own getter and setter.
 */
package com.biz.web.vo;

import java.util.ArrayList;
import java.util.List;

public class Plan {
		private String planno;
		private String plan;
		private String stm;
		private String etm;
		/**
		 * Starts as an empty list, so getLst returns a non-null list until setLst replaces it.
		 */
		private List<Item> lst=new ArrayList<Item>();
		public String getEtm() {
			return etm;
		}
		public void setEtm(String etm) {
			this.etm = etm;
		}
		public List<Item> getLst() {
			return lst;
		}
		public void setLst(List<Item> lst) {
			this.lst = lst;
		}
		public String getPlan() {
			return plan;
		}
		public void setPlan(String plan) {
			this.plan = plan;
		}
		public String getPlanno() {
			return planno;
		}
		public void setPlanno(String planno) {
			this.planno = planno;
		}
		public String getStm() {
			return stm;
		}
		public void setStm(String stm) {
			this.stm = stm;
		}
}
