/*
 * Holds a product's settings, fetched from the server, and the logic that checks a user's order
 * choices and prices it. fetchProduct posts the request, and its callback turns the reply into a
 * Product through fromJson, which fills the scalar fields and then the nested files, sizes,
 * galleries, counts and options. Screens then record choices with setFile, setSelected and
 * setOptionCount and check them with the validate methods. calculateTotal combines unitPrice,
 * calculatePrice and priceForCount with the selected options' prices, then rounds through
 * roundPrice.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.parse.R;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;

public class Product extends BaseModel {

	public int productId;
	public int companyId;
	public int userId;

	public int zinkId;
	public int categoryId;
	public String name;
	public double minLength;
	public double maxLength;
	public double minWidth;
	public double maxWidth;
	public double fixedLength;
	public double fixedWidth;
	public int count;
	public int type;
	public int countType;
	public float weight;
	public float price;
	public String description;

	public String appDescription;

	public long createDate;
	public long updateDate;
	public int status;

	public int order;
	public int side;

	public boolean edition;

	/**
	 * Multiplies area pricing in unitPrice; calculateTotal overwrites it before each calculation,
	 * so it stays 1.0 only until the first total is computed.
	 */
	public double scale = 1.0;

	public String imagePath;
	public String templateFilePath;

	public boolean dpiCheck;
	public int dpiTolerance;

	public boolean showSize;
	public boolean reSubmit;

	public boolean checkOrderSize;
	public int sizeType;
	public boolean notShowSize;

	public int dpiResolution;

	public float baseWidth;
	public float baseHeight;

	/**
	 * When true, unitPrice charges per base-sized piece (baseWidth by baseHeight) counted by
	 * countPieces instead of by area.
	 */
	public boolean setBaseDimension;
	public int lp;

	public float depositPercent;
	public boolean colorModeValidation;
	/**
	 * Selects countPiecesBest over the simple ceiling count in countPieces.
	 */
	public boolean bestLat;
	public boolean titleDisable;

	public String unit;

	/**
	 * Products with this flag are dropped by listFromJson.
	 */
	public boolean isPrivate;


	/**
	 * Only the first entry is read by the pricing methods; its countType and price rows drive
	 * calculatePrice and priceForCount.
	 */
	public List<ProductCount> counts;
	public List<ProductDimension> sizes;
	public List<OptionGroup> options;
	public List<GalleryCategory> galleries;
	public List<ProductFileOption> files;

	public int maxCount;


	/**
	 * The request carries company_id, product_id and, when a user is saved, that user's token. The
	 * ApiResponse passed to callback.onResult has success taken from the reply; on failure its
	 * errors hold every string of the reply's message array. Any parse exception also yields
	 * success false, with the exception message as the error. Because fromJson returns null on
	 * failure, result can be null even when success is true.
	 */
	public static void fetchProduct(int productId, final Context context, final ResponseCallback callback) {
		HttpRequestHelper request = new HttpRequestHelper(context);
		String url = ApiUrls.productView;

		ResponseCallback cb = new ResponseCallback() {

			@Override
			public void onResult(ApiResponse result) {

			}

			@Override
			public void onCode(Integer integer) {
				// Status codes go to the shared handler rather than to the caller's callback.
				CallbackHelper.handleCode(this, integer);
			}

			@Override
			public void onResponse(String responseStr) {
				ApiResponse result = new ApiResponse();

				try {
					JSONObject jsonResult = new JSONObject(responseStr);
					result.success = jsonResult.getBoolean("success");
					if (result.success) {
						result.result = Product.fromJson(jsonResult.getJSONObject("result"));
					} else {
						JSONArray messageArr = jsonResult.getJSONArray("message");
						int msgCount = messageArr.length();
						for (int j = 0; j < msgCount; j++) {
							String message = messageArr.getString(j);
							result.errors.add(message);
						}
					}
				} catch (Exception e) {
					result.success = false;
					result.errors.add(e.getMessage());
				}

				callback.onResult(result);
			}
		};

		ContentValues params = new ContentValues();
		params.put("company_id", Company.getCompanyId(context));
		params.put("product_id", String.valueOf(productId));
		User user = User.getSavedUser(context);
		if (user != null) {
			params.put("token", user.token);
		}

		request.postAsync(cb, url, params, false);
	}

	/**
	 * Returns null only if an exception escapes the scalar section. Each nested list is parsed in
	 * its own try block, so a bad files, sizes, galleries, counts or options entry leaves only
	 * that list null (or partly filled) while the product is still returned.
	 */
	public static Product fromJson(JSONObject object) {
		//try to convert
		try {
			Product product = new Product();
			product.productId = IdParser.optInt(object, "id");
			product.companyId = IdParser.optInt(object, "company_id");
			product.userId = IdParser.optInt(object, "user_id");
			product.zinkId = IdParser.optInt(object, "zink_id");
			product.categoryId = IdParser.optInt(object, "category_id");

			product.name = IdParser.optString(object, "name");
			product.minLength = IdParser.optDouble(object, "min_length");
			product.maxLength = IdParser.optDouble(object, "max_length");
			product.minWidth = IdParser.optDouble(object, "min_width");
			product.maxWidth = IdParser.optDouble(object, "max_width");
			product.fixedLength = IdParser.optDouble(object, "fixed_length");
			product.fixedWidth = IdParser.optDouble(object, "fixed_width");
			product.count = IdParser.optInt(object, "count");
			product.type = IdParser.optInt(object, "type");
			product.countType = IdParser.optInt(object, "count_type");
			product.weight = IdParser.optFloat(object, "weight");
			product.price = IdParser.optFloat(object, "price");
			product.description = IdParser.optString(object, "description");

			product.appDescription = IdParser.optString(object, "app_description");

			product.createDate = IdParser.optLong(object, "create_date");
			product.updateDate = IdParser.optLong(object, "update_date");
			product.status = IdParser.optInt(object, "status");
			product.order = IdParser.optInt(object, "order");
			product.side = IdParser.optInt(object, "side");
			product.edition = IdParser.optBoolean(object, "edition");

			product.imagePath = IdParser.optString(object, "image_path");
			product.templateFilePath = IdParser.optString(object, "template_file_path");
			product.dpiCheck = IdParser.optBoolean(object, "dpi_check");
			product.dpiTolerance = IdParser.optInt(object, "dpi_tolerance");
			product.showSize = IdParser.optBoolean(object, "show_size");
			product.reSubmit = IdParser.optBoolean(object, "re_submit");

			product.checkOrderSize = IdParser.optBoolean(object, "check_order_size");
			product.sizeType = IdParser.optInt(object, "size_type");
			product.notShowSize = IdParser.optBoolean(object, "not_show_size");

			product.dpiResolution = IdParser.optInt(object, "dpi_resolution");

			product.baseWidth = IdParser.optFloat(object, "base_width");
			product.baseHeight = IdParser.optFloat(object, "base_height");

			product.setBaseDimension = IdParser.optBoolean(object, "set_base_dimension");
			product.lp = IdParser.optInt(object, "lp");
			product.depositPercent = IdParser.optFloat(object, "deposit_percent");
			product.colorModeValidation = IdParser.optBoolean(object, "color_mode_validation");
			product.bestLat = IdParser.optBoolean(object, "best_lat");
			product.titleDisable = IdParser.optBoolean(object, "title_disable");
			product.unit = IdParser.optString(object, "unit");

			product.isPrivate = IdParser.optBoolean(object, "private");

			//json data for files
			if (object.has("files")) {
				try {
					JSONArray files = object.getJSONArray("files");
					product.files = ProductFileOption.fromJsonArray(files);
				} catch (Exception e) {
				}
			}

			//json data for sizes
			if (object.has("sizes")) {
				try {
					JSONArray sizes = object.getJSONArray("sizes");
					product.sizes = ProductDimension.listFromJson(sizes);
				} catch (Exception e) {
				}
			}

			//json data for galleries
			if (object.has("galleries")) {
				try {
					JSONArray galleries = object.getJSONArray("galleries");
					product.galleries = GalleryCategory.fromJsonArray(galleries);
				} catch (Exception e) {
				}
			}

			//json data for counts
			if (object.has("counts")) {
				try {
					JSONArray counts = object.getJSONArray("counts");
					product.counts = ProductCount.listFromJson(counts);
				} catch (Exception e) {
				}
			}

			//json data for options
			if (object.has("options")) {
				try {
					JSONObject optionsObject = object.getJSONObject("options");
					// The list is assigned before the loop, so a failure partway keeps the groups
					// added until then.
					product.options = new ArrayList<OptionGroup>();
					for (Iterator<String> iter = optionsObject.keys(); iter.hasNext(); ) {
						String key = iter.next();
						// Each key maps to an array whose first element supplies the group's own
						// fields and whose elements all become the group's options.
						JSONArray wrappedGroup = optionsObject.getJSONArray(key);
						OptionGroup optionGroup = OptionGroup.fromJson(wrappedGroup.getJSONObject(0));
						optionGroup.options = ProductOption3.listFromJson(wrappedGroup);
						product.options.add(optionGroup);
					}
				} catch (Exception e) {
				}
			}

			return product;

		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Skips null results and private products. Any exception discards the whole list and returns
	 * null, not a partial one.
	 */
	public static List<Product> listFromJson(JSONArray sizes)
	{
		List<Product> list = null;
		try {
			list = new ArrayList<Product>();
			int count = sizes.length();

			for (int i = 0; i < count; i++) {
				Product product = Product.fromJson(sizes.getJSONObject(i));
				if (product != null && !product.isPrivate) {
					list.add(product);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	/**
	 * Attaches the upload to the first file option whose id matches; with no match nothing
	 * changes.
	 */
	public void setFile(int id, UploadedFile file) {
		if (files == null || files.size() == 0) {
			return;
		}

		int count = files.size();
		for (int i = 0; i < count; i++) {
			if (files.get(i).id == id) {
				files.get(i).file = file;
				return;
			}
		}
	}

	/**
	 * Unlike setSelected, this visits every group and updates every option with a matching id, not
	 * just the first.
	 */
	public void setOptionCount(int optionId, int count) {
		if (options == null || options.size() == 0) {
			return;
		}

		for (OptionGroup group : options) {
			for (int i = 0; i < group.options.size(); i++) {
				if (group.options.get(i).id == optionId) {
					group.options.get(i).setMultiplier(count);
				}
			}
		}
	}
	/**
	 * Acts only on the first option whose id matches, then stops searching all groups. The value
	 * is stored only when selecting; deselecting clears it. Groups with a null or empty option
	 * list are skipped.
	 */
	public void setSelected(int optionId, boolean selected, Object value) {
		if (options == null || options.size() == 0) {
			return;
		}

		boolean flag = false;
		int cnt = options.size();
		for (int i = 0; i < cnt; i++) {
			if (options.get(i).options == null || options.get(i).options.size() == 0) continue;

			int count = options.get(i).options.size();
			for (int j = 0; j < count; j++) {
				if (options.get(i).options.get(j).id == optionId) {
					options.get(i).options.get(j).selected = selected;
					if (selected) {
						options.get(i).options.get(j).value = value;
					} else {
						options.get(i).options.get(j).value = null;
					}

					// in groups of type 2 or 3 only one option stays selected
					if (options.get(i).type == 2 || options.get(i).type == 3) {
						for (int k = 0; k < count; k++) {
							if (options.get(i).options.get(k).id != optionId) {
								options.get(i).options.get(k).value = null;
								options.get(i).options.get(k).selected = false;
							}
						}
					}
					flag = true;
					break;
				}
			}

			if (flag) break;
		}
	}

	/**
	 * Reports only the first required file option that has no upload, as a toast naming it.
	 */
	public boolean validateFiles(Context context) {
		if (files == null || files.size() == 0) {
			return true;
		}

		for (ProductFileOption option : files) {
			if (option.required && option.file == null) {
				ViewUtils.showToast(context, String.format(context.getString(R.string.error_submit_order_validation), option.name));
				return false;
			}
		}

		return true;
	}

	/**
	 * A gallery category fails if it is required and has no entries, or if it is not multi and
	 * holds more than one; the first failure is shown as a toast.
	 */
	public boolean validateGalleries(Context context) {
		if (galleries == null || galleries.size() == 0) {
			return true;
		}

		for (GalleryCategory option : galleries) {
			if (option.require && (option.galleries == null || option.galleries.size() == 0)) {
				String msg = String.format(context.getString(R.string.error_submit_order_validation), option.name);
				ViewUtils.showToast(context, msg);
				return false;
			}

			if (!option.multi && (option.galleries != null && option.galleries.size() > 1)) {
				String msg = String.format(context.getString(R.string.error_submit_order_validation_galley_multi), option.name);
				ViewUtils.showToast(context, msg);
				return false;
			}

		}
		return true;
	}

	/**
	 * Every required group needs at least one selected option. A required group with no options
	 * fails without any toast, while one with no selection shows a toast naming the group.
	 */
	public boolean validateOptions(Context context) {
		if (options == null || options.size() == 0) {
			return true;
		}

		for (OptionGroup group : options) {
			if (group.required) {
				if (group.options == null || group.options.size() == 0) {
					return false;
				}

				boolean selected = false;
				for (ProductOption3 option : group.options) {
					if (option.selected) {
						selected = true;
						break;
					}
				}

				if (!selected) {

					ViewUtils.showToast(context, String.format(context.getString(R.string.error_submit_order_validation), group.name));
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * sizeType 2 gives a flat price; sizeType 1 gives either price times the piece count, or price
	 * times width times height times scale. For example, price 10, width 2, height 3 and scale 1
	 * give 60. Any other sizeType yields 0.
	 */
	public double unitPrice(double width, double height) {
		if (sizeType == 2) {
			return price;
		} else if (sizeType == 1) {
			if (setBaseDimension) {
				double count = countPieces(width, height);
				return price * count;
			} else {
				return price * width * height * scale;
			}
		}
		return 0.0;
	}

	/**
	 * Returns 0 when there are no counts. countType 0 multiplies parentCount, count, the unit
	 * price and the first row's price. countType 2 treats count as a row id and charges that row's
	 * count times its price; an unmatched id leaves 0. countType 1 is tiered: rows 100 at 0.5 and
	 * 500 at 0.4 with count 300 and unit price 2 give 2 × 300 × 0.4 = 240, times parentCount.
	 * Other countType values return 0.
	 */
	public double calculatePrice(int count, double width, double height, int parentCount) {
		if (counts == null || counts.size() == 0) {
			return 0.0D;
		}

		double length = unitPrice(width, height);
		double total = 0.0D;

		if (counts.get(0).countType == 0) {

			return parentCount * count * length * counts.get(0).prices.get(0).price;

		} else if (counts.get(0).countType == 2) {

			for (CountPrice countPrice : counts.get(0).prices) {
				if (countPrice.id == count) {

					total = countPrice.count * length;
					total *= countPrice.price;

					break;
				}
			}

		} else if (counts.get(0).countType == 1) {

			for (CountPrice countPrice : counts.get(0).prices) {
				// Rows are taken in list order, so the first row whose count covers the request
				// sets the price.
				if (count <= countPrice.count) {

					total = length * count;
					total *= countPrice.price;

					return total * parentCount;
				}
			}

			// A count above every tier uses the last row's price.
			int size = counts.get(0).prices.size();
			total = length * count;
			total *= counts.get(0).prices.get(size - 1).price;

		}


		total *= parentCount;
		return total;
	}

	/**
	 * Without base dimensions the result is 1. Otherwise the simple case tiles both orientations
	 * by ceiling and keeps the smaller: base 10 × 20 with width 25 and height 15 gives 3 × 1 = 3
	 * against 2 × 2 = 4, so 3.
	 */
	public double countPieces(double width, double height) {
		double result = 1;
		if (setBaseDimension) {
			if (bestLat) {
				result = countPiecesBest(width, height);
			} else {
				result = Math.min(Math.ceil((float) width / baseWidth) * Math.ceil((float) height / baseHeight),
						Math.ceil(height / baseWidth) * Math.ceil(width / baseHeight));
			}
		}

		return result;
	}

	/**
	 * Starts from the ceiling grid count, then subtracts fr1 and fr2, the floored number of
	 * rotated base pieces that fit into the remainders where the tiled width or height exceeds the
	 * requested size.
	 */
	public double countPiecesFit(double width, double height) {
		double w = Math.ceil(width / baseWidth);
		double h = Math.ceil(height / baseHeight);
		double count = w * h;

		double fw = 0;
		if (baseWidth * w > width) {
			fw = (baseWidth * w) % width;
		}
		double fh = 0;
		if (baseHeight * h > height) {
			fh = (baseHeight * h) % height;
		}

		double fr1 = Math.floor(fw / baseHeight) * Math.floor((baseHeight * h) / baseWidth);
		double fr2 = Math.floor(fh / baseWidth) * Math.floor((baseWidth * w) / baseHeight);
		double fr = fr1 + fr2;

		count -= fr;

		return count;
	}

	/**
	 * Runs the fit count with the requested rectangle in both orientations and keeps the smaller
	 * count.
	 */
	public double countPiecesBest(double width, double height){
		double c1 = countPiecesFit(width, height);
		double c2 = countPiecesFit(height, width);

		return Math.min(c1, c2);
	}

	/**
	 * When the cached company has a non-zero rounding amount, the price first snaps to its nearest
	 * multiple, e.g. 1234 with amount 50 becomes 25 × 50 = 1250, before the final rounding to a
	 * whole number.
	 */
	public static double roundPrice(Context context, double price)
	{
		Company company = Company.loadCachedCompany(context);
		if(company != null && company.settingRoundAmount != 0) {
			price = Math.round(price / company.settingRoundAmount) * company.settingRoundAmount;
		}

		// round
		return Math.round(price);
	}

	public double calculateTotal(double width, double height, int count, int parentCount, double scale, Context context)
	{
		double total = 0;
		// Stored before pricing because unitPrice, reached through calculatePrice, reads this
		// field.
		this.scale = scale;
		unitPrice(width, height);
		double price = calculatePrice(count, width, height, parentCount);
		// counts must hold at least one entry here, since it is read directly. boxCount is the
		// first row's count for countType 2 and 1 otherwise.
		int boxCount = counts.get(0).countType == 2 ? counts.get(0).prices.get(0).count : 1;
		// countType 1 passes the requested count as given; other types use the resolved quantity
		// from priceForCount.
		int sheetCount = counts.get(0).countType == 1 ? count : priceForCount(count);

		// calculate options
		if (options != null && options.size() > 0) {
			for (OptionGroup group : options) {
				if (group.options != null && group.options.size() > 0) {
					for (ProductOption3 option : group.options) {
						if (option.selected) {
							if (option.optionGroupType == 8) {
								List<?> extraValues = (List<?>) option.value;
							}
							// Each selected option adds its own price, computed from the base
							// price and quantities, scaled by its multiplier from setOptionCount.
							total += option.calculatePrice(price, boxCount, sheetCount, parentCount, width, height)
									* option.getMultiplier();
						}
					}

				}

			}
		}

		double roundTotal = roundPrice(context, total + price);

		return roundTotal;
	}

	/**
	 * Maps the requested count to a quantity: countType 0 returns it unchanged, countType 1 rounds
	 * it up to the first tier at or above it (or keeps it when none is), countType 2 looks it up
	 * as a row id and returns that row's count. Unknown types, unmatched ids and empty counts give
	 * 0.
	 */
	public int priceForCount(int count)
	{
		int prPrice = 0;

		if(counts == null || counts.size() == 0)
		{
			return prPrice;
		}

		switch (counts.get(0).countType)
		{
			case 0:
				prPrice = count;
				break;
			case 1:
				prPrice = count;
				for (CountPrice countPrice : counts.get(0).prices) {
					if (countPrice.count >= count) {
						prPrice = countPrice.count;
						break;
					}
				}
				break;
			case 2:
				for (CountPrice countPrice : counts.get(0).prices) {
					if (countPrice.id == count) {
						prPrice = countPrice.count;
						break;
					}
				}
				break;
		}

		return prPrice;
	}
}
