/*
 * Mutable key and value string pair, both set by the constructor.
 */
package app.model;

public class OrderItem {
	public String key;
	public String value;
	
	public OrderItem(String key, String value){
		this.key = key;
		this.value = value;
	}
}
