/*
 * Mutable result holder with a success flag, error code, message and payload, plus a console dump
 * for inspection.
 */
package fz.tools;

public class SysMessage {
	private String errorCode ;
	/**
	 * Defaults to failure with a generic message, so a result counts as failed until res is set
	 * true.
	 */
	private boolean res = false;
	private String errorMessage = "出错了";
	private Object obj;
	
	public void printResult(){
		System.out.println("errorCode:"+errorCode);
		System.out.println("res:"+res);
		System.out.println("message:"+errorMessage);
		System.out.println("obj:"+obj);
	}
	
	
	
	
	public SysMessage(){
		
	}
	/**
	 * Sets only the flag; the message keeps its default.
	 */
	public SysMessage(boolean res){
          this.res=res;
	}
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}




public boolean getRes() {
	return res;
}




public void setRes(boolean res) {
	this.res = res;
}
	
	
}
