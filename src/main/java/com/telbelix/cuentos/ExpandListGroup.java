/*
 * Pairs a name with a list of ExpandListChild. The setter stores the caller's own list, so later
 * changes to it show here.
 */
package com.telbelix.cuentos;

import java.util.ArrayList;

public class ExpandListGroup
{

	private ArrayList<ExpandListChild> Items;
	public ArrayList<ExpandListChild> getItems(){
		return Items;	
	}
	
	public void setItems(ArrayList<ExpandListChild> Items){
		this.Items = Items;
	}
	
	private String Name;
	public String getName(){
		return Name;
	}
	
	public void setName(String Name){
		this.Name = Name;
	}
	
}
