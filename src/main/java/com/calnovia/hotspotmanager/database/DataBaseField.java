package com.calnovia.hotspotmanager.database;

//Based on this id we Refer fields in Database
public class DataBaseField {
	
	  /**
	   * These constants must match the column names used when the table was created. Renaming one
	   * without changing the schema breaks queries.
	   */
	  public static final String id = "id";
	  public static final String ip = "ipaddress";
	  public static final String name = "name";
}
