package com.valnorix.flydoumangguo.model.obj;

/**
 * An AdChina ad parsed from its XML: type ("img" or text), click url, tracking urls, text and image.
 */
public class Adchina {
	/**
	 * All fields start null and are filled only through the setters; rbu, itu and ctu have no
	 * getter here.
	 */
	private String type;
	private String cu;
	private String rbu;
	private String itu;
	private String ctu;
	private String txt;
	private String img;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCu() {
		return cu;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	public void setRbu(String rbu) {
		this.rbu = rbu;
	}

	public void setItu(String itu) {
		this.itu = itu;
	}

	public void setCtu(String ctu) {
		this.ctu = ctu;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
