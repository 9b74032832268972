package app.api;

/**
 * Addresses of the shop's web API, all under one base address. The base is the system property
 * "talsatra.api.base" (a loopback address by default), so a run or a test points it at its own server.
 */
public final class ApiUrls {

    public static final String BASE = System.getProperty("talsatra.api.base", "http://127.0.0.1:8080/api/");

    // account
    public static final String loginUrl = BASE + "user/login";
    public static final String logoutUrl = BASE + "user/logout";
    public static final String refreshSessionUrl = BASE + "user/refresh";
    public static final String profileUrl = BASE + "user/profile";
    public static final String profileUpdateUrl = BASE + "user/register";
    public static final String accountInfoUrl = BASE + "user/account-info";
    public static final String activateMobileUrl = BASE + "user/activate-mobile";
    public static final String usernameRecoveryUrl = BASE + "user/check-username";
    public static final String mobileVerificationUrl = BASE + "user/check-mobile";
    public static final String emailVerificationUrl = BASE + "user/check-email";
    public static final String fetchUserDetailsUrl = BASE + "user/find";
    public static final String sendVerificationCodeUrl = BASE + "user/send-code";
    public static final String resetPasswordUrl = BASE + "user/reset-password";
    public static final String requestPaymentUrl = BASE + "user/charge";
    public static final String factorDetailsUrl = BASE + "user/factor";
    public static final String codesUrl = BASE + "user/register-fields";
    public static final String DEPARTMENTS = BASE + "user/departments";

    // shop
    public static final String saveLocation = BASE + "company/search";
    public static final String fetchCompany = BASE + "company/view";
    public static final String fetchLogoPath = BASE + "company/logo";
    public static final String provinceUrl = BASE + "location/provinces";
    public static final String FETCH_CITIES = BASE + "location/cities";
    public static final String SLIDES = BASE + "content/slides";
    public static final String settingsUrl = BASE + "content/settings";
    public static final String pagesUrl = BASE + "content/pages";
    public static final String rootPagesUrl = BASE + "content/root-pages";
    public static final String homePagesUrl = BASE + "content/home-pages";
    public static final String pageUrl = BASE + "content/page";

    // catalogue
    public static final String categoriesUrl = BASE + "catalog/categories";
    public static final String contentsUrl = BASE + "catalog/contents";
    public static final String subcategoriesUrl = BASE + "catalog/path";
    public static final String CATEGORIES = BASE + "catalog/banks";
    public static final String PRODUCTS_BY_CATEGORY = BASE + "catalog/products-by-category";
    public static final String productsUrl = BASE + "catalog/products";
    public static final String productView = BASE + "catalog/product";
    public static final String FETCH_PRODUCT = BASE + "catalog/banner";
    public static final String FETCH_GALLERIES = BASE + "catalog/galleries";
    public static final String mediaByCategoryUrl = BASE + "catalog/media";
    public static final String fetchProductOptions = BASE + "catalog/price-lists";
    public static final String productOptionGroupUrl = BASE + "catalog/option-groups";
    public static final String productOptionGroupByCategoryUrl = BASE + "catalog/ask-categories";

    // uploads
    public static final String uploadFileSizeUrl = BASE + "upload/file";
    public static final String uploadOptionUrl = BASE + "upload/option";
    public static final String uploadTargetUrl = BASE + "upload/target";

    // cart and orders
    public static final String SUBMIT_ORDER = BASE + "order/submit";
    public static final String ORDER_PRICE = BASE + "order/price";
    public static final String ADD_IMAGE = BASE + "order/banner-add";
    public static final String ADD_WITH_FILE = BASE + "order/banner-add-file";
    public static final String FETCH_PRICE = BASE + "order/banner-price";
    public static final String CART_COUNT = BASE + "cart/count";
    public static final String CART_FETCH = BASE + "cart/view";
    public static final String ORDER_ITEM_COUNT = BASE + "cart/item-count";
    public static final String ORDER_UPDATE_ITEM_COUNT = BASE + "cart/update-count";
    public static final String ORDER_CREATE = BASE + "cart/create";
    public static final String ORDER_START_PAYMENT = BASE + "cart/pay";
    public static final String ORDER_LIST = BASE + "cart/list";
    public static final String ORDER_DETAIL = BASE + "order/detail";
    public static final String ORDERS = BASE + "order/list";
    public static final String ORDER_STATUS = BASE + "order/status";
    public static final String SUBMIT_CART = BASE + "order/send";
    public static final String SUBMIT_CART_TO_BANK = BASE + "order/send-bank";
    public static final String FETCH_SHIPMENT = BASE + "order/shipment";
    public static final String ADDRESS_OPTIONS = BASE + "order/send-types";
    public static final String applyDiscountCode = BASE + "cart/discount";

    // addresses
    public static final String addAddress = BASE + "address/add";
    public static final String updateAddress = BASE + "address/update";
    public static final String deleteAddress = BASE + "address/delete";

    // money
    public static final String paymentGatewayUrl = BASE + "money/gateways";
    public static final String transactionsUrl = BASE + "money/transactions";
    public static final String RECEIPT_LIST = BASE + "money/receipts";
    public static final String RECEIPT_SAVE = BASE + "money/receipt-save";

    // tickets, price requests, notifications
    public static final String TICKETS_LIST = BASE + "ticket/list";
    public static final String TICKET_FETCH = BASE + "ticket/view";
    public static final String TICKET_CREATE = BASE + "ticket/create";
    public static final String TICKET_REPLY = BASE + "ticket/reply";
    public static final String LIST_URL = BASE + "ask/list";
    public static final String DETAIL_URL = BASE + "ask/view";
    public static final String SUBMIT_ASK_URL = BASE + "ask/create";
    public static final String SUBMIT_ANSWER_URL = BASE + "ask/reply";
    public static final String MARK_SEEN_URL = BASE + "ask/seen";
    public static final String NOTIFICATIONS = BASE + "notification/list";
    public static final String UNSEEN_NOTIFICATION_COUNT = BASE + "notification/unseen-count";
    public static final String MARK_NOTIFICATIONS_SEEN = BASE + "notification/seen-all";
    public static final String MARK_RELATION_SEEN = BASE + "notification/seen";

    private ApiUrls() {
    }
}
