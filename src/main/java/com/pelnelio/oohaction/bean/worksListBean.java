/*
 * Holds the text fields of one list row as parsed from a server reply, with plain getters and
 * setters and no logic. Every string starts empty rather than null, so a row built from a reply
 * that lacks some keys can still be read without null checks. The flag starts false. Several lists
 * use the same bean, and each fills only the fields it needs; the topic list, for example, stores
 * the reply count in the persion field. Fields a list does not set keep their empty defaults.
 */
package com.pelnelio.oohaction.bean;

public class worksListBean {
	private String m_id = "";
	private String m_title = "";
	private String m_imageurl = "";
	private String m_imagebigurl = "";
	private String m_email = "";
	private String m_author = "";
	private String m_organizational = "";
	private String m_name = "";
	/**
	 * Counts are kept as the reply's text, not parsed. Callers must parse them if they need
	 * numbers, and an empty default parses to nothing.
	 */
	private String m_weeknum = "";
	private String m_allnum = "";
	private String m_content = "";
	private String m_time = "";
	/**
	 * The topic list stores the reply count here as text.
	 */
	private String m_persion = "";
	private String m_type = "";
	private String m_company = "";
	private String m_topic = "";
	/**
	 * Defaults to false until a caller sets it.
	 */
	private boolean m_active = false;

	public void Setid(String aid) { m_id = aid; }
	public String Getid() { return m_id; }
	public void Settitle(String atitle) { m_title = atitle; }
	public String Gettitle() { return m_title; }
	public void Setimageurl(String aimageurl) { m_imageurl = aimageurl; }
	public String Getimageurl() { return m_imageurl; }
	public void Setimagebigurl(String aimagebigurl) { m_imagebigurl = aimagebigurl; }
	public String Getimagebigurl() { return m_imagebigurl; }
	public void Setemail(String aemail) { m_email = aemail; }
	public String Getemail() { return m_email; }
	public void Setauthor(String aauthor) { m_author = aauthor; }
	public String Getauthor() { return m_author; }
	public void Setorganizational(String aorganizational) { m_organizational = aorganizational; }
	public String Getorganizational() { return m_organizational; }
	public void Setname(String aname) { m_name = aname; }
	public String Getname() { return m_name; }
	public void Setweeknum(String aweeknum) { m_weeknum = aweeknum; }
	public String Getweeknum() { return m_weeknum; }
	public void Setallnum(String aallnum) { m_allnum = aallnum; }
	public String Getallnum() { return m_allnum; }
	public void Setcontent(String acontent) { m_content = acontent; }
	public String Getcontent() { return m_content; }
	public void Settime(String atime) { m_time = atime; }
	public String Gettime() { return m_time; }
	public void Setpersion(String apersion) { m_persion = apersion; }
	public String Getpersion() { return m_persion; }
	public void Settype(String atype) { m_type = atype; }
	public String Gettype() { return m_type; }
	public void Setcompany(String acompany) { m_company = acompany; }
	public String Getcompany() { return m_company; }
	public void Settopic(String atopic) { m_topic = atopic; }
	public String Gettopic() { return m_topic; }
	public void Setactive(boolean aactive) { m_active = aactive; }
	public boolean Getactive() { return m_active; }
}
