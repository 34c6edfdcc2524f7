package com.teltavo.datacontroller.internal.enums;

/**
 * Define the type of result that will be returned by the DAO.
 * 
 */
public enum ResultType {
	/* Indicates that the returned object will only hold meta data about the object */
	HEADER,
	/* Indicates that the objects returned will be fully cooked for the type they represent */
	FULL
}
