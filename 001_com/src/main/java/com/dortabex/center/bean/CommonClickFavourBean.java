/*
 * Wraps a BaseResult response whose data holds a single int opflag.
 */
package com.dortabex.center.bean;

public class CommonClickFavourBean extends BaseResult {
	private ClickFavourBean data;
	
	public ClickFavourBean getData() {
		return data;
	}

	public void setData(ClickFavourBean data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so Java code must create it through a CommonClickFavourBean
	 * instance.
	 */
	public class ClickFavourBean{
		private int opflag;

		public int getOpflag() {
			return opflag;
		}

		public void setOpflag(int opflag) {
			this.opflag = opflag;
		}
		
	}
	
}
