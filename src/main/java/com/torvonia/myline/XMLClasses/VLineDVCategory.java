/*
 * Serializable category record whose toString returns its name, so list adapters display the name
 * directly.
 */
package com.torvonia.myline.XMLClasses;

import java.io.Serializable;

public class VLineDVCategory implements Serializable{
	private static final long serialVersionUID = 5825861083019744742L;
		public String categoryID;
    	public String categoryName;
    	public String displayOrder;
    	
    	public String toString(){
    		return categoryName;
    	}
}
