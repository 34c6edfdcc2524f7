/*
 * HashMap subclass that adds no behaviour apart from a fixed serialization id.
 */
package com.teltavo.dataaccess.resulttype;

import java.util.HashMap;

/**
 * Wrapper class for HashMap.
 */
public class TeltavoHashMap<K, V> extends HashMap<K, V>
{

	private static final long serialVersionUID = -8846699386555133653L;
	
}
