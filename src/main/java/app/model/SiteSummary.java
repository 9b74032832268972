/*
 * Holds a site's article, news and template counts together with its list of static pages, all
 * read from one JSON object. Fields are set only by parse and are read through getters.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Class sitesummary
 *
 */
public class SiteSummary extends BaseModel {

	private int articleCount;
	private int newsCount;
	private int templateCount;
	private List<Page> staticPages;

	/*
	 * Function Parsing a JSONObject to sitesummary object
	 */
	public static SiteSummary parse(JSONObject o) {
		try {
			SiteSummary siteSummary = new SiteSummary();

			// When "static_pages" is absent an empty list is stored instead of null, so callers
			// can iterate without a null check in that case.
			siteSummary.staticPages = (o.has("static_pages")
					? Page.fromJsonArray(o.getJSONArray("static_pages"))
					: new ArrayList<Page>());
			siteSummary.articleCount = IdParser.optInt(o, "article_count");
			siteSummary.newsCount = IdParser.optInt(o, "news_count");
			siteSummary.templateCount = IdParser.optInt(o, "template_count");
			return siteSummary;
		} catch (Exception ex) {
			// Any exception, including a malformed "static_pages" array, makes the whole summary
			// null.
			return null;
		}
	}

	/*
	 * Function get articleCount
	 */
	public int getArticleCount() {
		return articleCount;
	}

	/*
	 * Function get newsCount
	 */
	public int getNewsCount() {
		return newsCount;
	}

	/*
	 * Function get staticPages
	 */
	public List<Page> getStaticPages() {
		return staticPages;
	}

	/*
	 * Function get templateCount
	 */
	public int getTemplateCount() {
		return templateCount;
	}
}
