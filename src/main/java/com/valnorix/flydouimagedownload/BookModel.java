/*
 * Plain data holder for one book record: public string fields for id, name, lead role, sort, page
 * and picture URLs, introduction, update time, state, author and latest section, with no
 * behaviour.
 */
package com.valnorix.flydouimagedownload;

public class BookModel {
	  /*图书的id*/    
	    public String book_id;     
	    /*文件的名字*/     
	    public String book_name;     
	    /*这个文件的主角名称*/     
	    public String leading_role;     
	    /*图书类型*/     
	    public String sort_id;     
	    /*图片存放的具体网址*/     
	    public String out_book_url;     
	    /*图片的地址*/     
	    public String out_book_pic;     
	    /*介绍*/     
	    public String introduction;     
	    /*文章更新时间*/     
	    public String update_time;     
	    /*文章状态*/     
	    public String book_state_s;     
	    /*最近的文章*/     
	    public String last_update_section_title;
	    public String author;	
	    public String last_update_section_url;
}
