/*
 * Holds four independent strings, Name, Tag, Online and Url, through plain getters and setters.
 * Nothing validates them, and each starts as null.
 */
package com.telbelix.cuentos;

public class ExpandListChild
{

	
	
	//Constructors
	public ExpandListChild() {
		
	}
	
	private String Name;
	public String getName() {return Name;}
	public void setName(String Name){
		this.Name = Name;
	}
	private String Tag;
	public String getTag() { return Tag; }
	public void setTag(String tag){
		this.Tag = tag;
	}
	
	private String Online;
	public String getOnline() { return Online; }
	public void setOnline(String Online){
		this.Online = Online;
	}
	
	private String Url;
	public String getUrl(){
		return Url;
	}
	public void setUrl(String Url){
		this.Url = Url;
	}
	
	

}
