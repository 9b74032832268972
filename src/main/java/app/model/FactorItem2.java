/*
 * Turns JSON into factor item records. Each record holds its own id, a factor id, the Order parsed
 * from "factor" and, for orders that are not special, the Product parsed from "product". parseJson
 * parses an array string and passes it to parseList, which keeps only the items parse could build.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class factoritem
 *
 */
public class FactorItem2 extends BaseModel {

	public Order factor;
	public int        id;
	public int        factorId;
	public Product product;

	/*
	 * Function Parsing a JSONObject to factoritem object
	 */
	public static FactorItem2 parse(JSONObject o) {
		try {
			FactorItem2 fi = new FactorItem2();
			fi.id = IdParser.optInt(o, "id");
			fi.factorId =IdParser.optInt(o, "factorId");
			// A missing "factor" object throws, so parse returns null and the item is dropped from
			// the list.
			fi.factor=Order.fromJson(o.getJSONObject("factor"));
			// Special orders leave product null and need no "product" key; a null factor also
			// skips it.
			if (fi.factor!=null&&!fi.factor.isSpecial){
				fi.product = Product.fromJson(o.getJSONObject("product"));
			}

			return fi;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function Parsing a JSON to factoritem list
	 */
	public static List<FactorItem2> parseJson(String s) {
		try {
			JSONArray a = new JSONArray(s);
			return parseList(a);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function Parsing a JSONArray to factoritem list
	 */
	public static List<FactorItem2> parseList(JSONArray a) {
		try {
			List<FactorItem2> fis = new ArrayList<>();
			int               l   = a.length();
			for (int i = 0; i < l; i++) {
				JSONObject  o  = a.getJSONObject(i);
				FactorItem2 fi = parse(o);
				if (fi != null) {
					fis.add(fi);
				}
			}
			return fis;
		}
		catch (Exception ex) {
			return null;
		}
	}
}
