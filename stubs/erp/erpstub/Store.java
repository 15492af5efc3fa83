// Stand-in for the shop's ERP server script, for local runs and tests: the data it keeps
// (loaded from seed.json, changed by requests) and the answer to every API tag the app sends.
package erpstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {

    /** A refusal: answered as {"message": ...} without a status key. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private static final int STATUS_PENDING = 0, STATUS_APPROVED = 1, STATUS_CANCELLED = 5;

    private final String seedPath;
    private final Map<String, String> pins = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Random random = new Random();
    private JSONObject db;
    private String base; // "http://host:port/" of the current request, for image and file URLs

    Store(String seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    synchronized void reset() {
        try {
            db = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load ERP seed " + Paths.get(seedPath).toAbsolutePath() + ": " + e, e);
        }
        pins.clear();
        outbox.clear();
    }

    synchronized String lastPin(String phone) {
        return pins.get(phone);
    }

    synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    synchronized Object call(String tag, Map<String, String> p, String base) throws Exception {
        this.base = base;
        switch (tag) {
            // catalogue and settings
            case "get_appsettings": return appSettings();
            case "get_category": return categories(p);
            case "get_items": return items(p);
            case "get_item_images": return itemImages(p);
            case "get_teachers": return teachers(false);
            case "get_teachers_with_appointment_schedules": return teachers(true);
            case "get_custom_paper_classes": return pastPapers(p, "Class");
            case "get_custom_paper_class_subject": return pastPapers(p, "Subject");
            case "get_custom_paper_class_subject_papers": return pastPapers(p, "strPaper");
            case "get_custom_paper_class_subject_year": return pastPaperYears(p);
            // users
            case "user_register_phone": return registerPhone(p);
            case "verify_user": return verifyUser(p);
            case "update_user_profile": return updateProfile(p);
            case "get_country": return idDescList("countries", null, 0, false);
            case "get_city": return idDescList("cities", "intCountryID", optInt(p, "intCountryID", 0), false);
            // wishlist and cart
            case "get_user_wishlist": return wishlist(p);
            case "add_user_wishlist_item": return wishlistChange(p, true);
            case "delete_user_wishlist_item": return wishlistChange(p, false);
            case "empty_user_wishlist": user(p, "intUserID"); emptyList("wishlists", p); return ok();
            case "get_user_cart": return cart(p);
            case "add_user_cart_item": return cartAdd(p);
            case "update_user_cart_item": return cartUpdate(p);
            case "delete_user_cart_item": return cartDelete(p);
            case "empty_user_cart": user(p, "intUserID"); emptyList("carts", p); return ok();
            // checkout and orders
            case "get_payment_modes": return idDescList("paymentModes", null, 0, false);
            case "get_payment_mode_detail": return o("strDetails", need("paymentModes", intParam(p, "intPaymentModeID"), "Payment mode").optString("strDetails"));
            case "get_user_shipment_address": return addresses(p);
            case "add_user_shipment_address": return saveAddress(p, false);
            case "update_user_shipment_address": return saveAddress(p, true);
            case "delete_user_shipment_address": put(ownAddress(p), "btDeleted", 1); return ok();
            case "get_shipment_rate_city": return o("dblShipmentFlatRate", need("cities", intParam(p, "intCityID"), "City").optDouble("dblShipmentFlatRate", 0));
            case "add_user_cart_order": return placeOrder(p);
            case "get_user_orders_list": return ordersList(p);
            case "get_order_detail": return orderDetail(p);
            // deliveries
            case "get_delivery_pending": return deliveries(p, "pending");
            case "get_delivery_confirmed": return deliveries(p, "confirmed");
            case "get_delivery_rejected": return deliveries(p, "rejected");
            case "get_delivery_detail": return deliveryJson(delivery(p), true);
            case "confirm_delivery": return closeDelivery(p, true);
            case "cancel_delivery": return closeDelivery(p, false);
            case "get_cacnel_reasons": return idDescList("cancelReasons", null, 0, false);
            // schedules and appointments
            case "get_classes": return idDescList("classes", null, 0, true);
            case "get_subjects": return idDescList("subjects", null, 0, true);
            case "get_teacher_schedule": return schedules(p);
            case "add_teacher_schedule": return saveSchedule(p, false);
            case "update_teacher_schedule": return saveSchedule(p, true);
            case "cancel_teacher_schedule": return cancelSchedule(p);
            case "book_appointment": return bookAppointment(p);
            case "get_student_appointments": return appointments(p, "intStudentUserID");
            case "get_teacher_appointments": return appointments(p, "intTeacherUserID");
            case "approve_appointment": return approveAppointment(p);
            case "cancel_appointment": return cancelAppointment(p);
            case "get_teacher_royalty": return royalty(p);
            default: throw new Fail("Unknown tag: " + tag);
        }
    }

    // ---- catalogue and settings ----

    private JSONArray appSettings() {
        JSONArray out = new JSONArray();
        for (JSONArray pair : pairs(db.optJSONArray("settings"))) {
            out.put(o("strAppSetting", pair.optString(0), "strAppSettingValue", url(pair.optString(1))));
        }
        return out;
    }

    private JSONArray categories(Map<String, String> p) {
        int parent = Math.max(0, optInt(p, "intParentID", 0));
        int group = optInt(p, "intUserGroupID", 0);
        if (parent > 0 && !visible(need("categories", parent, "Category"), group)) throw new Fail("Category not found");
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("categories")) {
            if (c.optInt("intParentID") != parent || !visible(c, group)) continue;
            boolean hasChild = false;
            for (JSONObject k : rows("categories")) hasChild |= k.optInt("intParentID") == c.optInt("intID") && visible(k, group);
            out.put(o("intID", c.optInt("intID"), "strDesc", c.optString("strDesc"), "strImage", url(c.optString("strImage")),
                    "btHasChildCategory", hasChild ? "1" : "0"));
        }
        return out;
    }

    /** intID alone, or any mix of btIsFeatured, intCategoryID/intSubCategoryID/intSubSubCategoryID, intSupplierID. */
    private JSONArray items(Map<String, String> p) {
        JSONArray out = new JSONArray();
        if (!str(p, "intID").isEmpty()) {
            JSONObject it = find("items", intParam(p, "intID"));
            if (it != null) out.put(itemJson(it, true));
            return out;
        }
        int group = optInt(p, "intUserGroupID", 0), supplier = optInt(p, "intSupplierID", 0);
        boolean featured = "1".equals(str(p, "btIsFeatured"));
        int[] cats = {optInt(p, "intCategoryID", 0), optInt(p, "intSubCategoryID", 0), optInt(p, "intSubSubCategoryID", 0)};
        for (JSONObject it : rows("items")) {
            if (it.optInt("intID") == customPaperItemId()) continue;
            List<JSONObject> chain = chain(it.optInt("intCategoryID"));
            boolean keep = chain.isEmpty() || visible(chain.get(chain.size() - 1), group);
            keep &= !featured || it.optInt("btIsFeatured") == 1;
            keep &= supplier == 0 || it.optInt("intSupplierID") == supplier;
            for (int c : cats) {
                if (c <= 0) continue;
                boolean inChain = false;
                for (JSONObject k : chain) inChain |= k.optInt("intID") == c;
                keep &= inChain;
            }
            if (keep) out.put(itemJson(it, true));
        }
        return out;
    }

    private JSONArray itemImages(Map<String, String> p) {
        JSONObject it = need("items", intParam(p, "intItemID"), "Item");
        JSONArray out = new JSONArray(), images = it.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) out.put(o("strImagePath", url(images.optString(i))));
        return out;
    }

    private JSONObject itemJson(JSONObject it, boolean withRelated) {
        List<JSONObject> chain = chain(it.optInt("intCategoryID"));
        JSONArray images = it.optJSONArray("images");
        String image = images != null && images.length() > 0 ? url(images.optString(0)) : "";
        JSONObject teacher = find("teachers", it.optInt("intSupplierID"));
        JSONArray attributes = new JSONArray(), related = new JSONArray();
        for (JSONArray pair : pairs(it.optJSONArray("attributes"))) {
            attributes.put(o("strDesc", pair.optString(0), "strAttributeValue", pair.optString(1)));
        }
        JSONArray relatedIds = it.optJSONArray("related");
        for (int i = 0; withRelated && relatedIds != null && i < relatedIds.length(); i++) {
            JSONObject r = find("items", relatedIds.optInt(i));
            if (r != null) related.put(itemJson(r, false));
        }
        return o("intID", it.optInt("intID"), "strCode", it.optString("strCode"), "strDesc", it.optString("strDesc"),
                "strSpecifications", it.optString("strSpecifications"), "dblSalePrice", it.optDouble("dblSalePrice", 0),
                "strUOM", it.optString("strUOM"), "intCategoryID", it.optInt("intCategoryID"),
                "strItemCategory", chain.size() > 0 ? chain.get(0).optString("strDesc") : "",
                "strItemSubCategory", chain.size() > 1 ? chain.get(1).optString("strDesc") : "",
                "strImage", image, "strImageThumbnail", image.isEmpty() ? "" : base + "app/com/image_resize.php?url=" + image,
                "strAttachmentURL", url(it.optString("strAttachmentURL")), "intSupplierID", it.optInt("intSupplierID"),
                "strSupplier", teacher == null ? "" : teacher.optString("strDesc"), "btIsFeatured", it.optInt("btIsFeatured") == 1 ? "1" : "0",
                "attributes", attributes, "related_items", related);
    }

    /** The category and its ancestors, top level first; empty for 0 or an unknown id. */
    private List<JSONObject> chain(int categoryId) {
        List<JSONObject> chain = new ArrayList<>();
        for (JSONObject c = find("categories", categoryId); c != null && chain.size() < 10; c = find("categories", c.optInt("intParentID"))) {
            chain.add(0, c);
        }
        return chain;
    }

    /** A category is shown to everyone (intUserGroupID 0 all the way up) or only to its own user group. */
    private boolean visible(JSONObject category, int group) {
        for (JSONObject c : chain(category.optInt("intID"))) {
            int g = c.optInt("intUserGroupID");
            if (g != 0 && g != group) return false;
        }
        return true;
    }

    private int customPaperItemId() {
        for (JSONArray pair : pairs(db.optJSONArray("settings"))) {
            if (pair.optString(0).equals("appCustomPastPaperItemID")) return Integer.parseInt(pair.optString(1));
        }
        return -1;
    }

    private JSONArray teachers(boolean withOpenSchedules) {
        JSONArray out = new JSONArray();
        for (JSONObject t : rows("teachers")) {
            boolean open = false;
            for (JSONObject s : rows("schedules")) open |= s.optInt("intTeacherID") == t.optInt("intID") && !cancelled(s);
            if (!withOpenSchedules || open) out.put(teacherJson(t));
        }
        return out;
    }

    private JSONObject teacherJson(JSONObject t) {
        int login = t.optInt("intLoginUserID");
        return o("intID", String.valueOf(t.optInt("intID")), "intLoginUserID", login > 0 ? String.valueOf(login) : "",
                "strDesc", t.optString("strDesc"), "strPicture", url(t.optString("strPicture")));
    }

    /** Distinct values of one column of the past-paper table, narrowed by the levels above it. */
    private JSONArray pastPapers(Map<String, String> p, String column) {
        String[][] filters = {{"Class", "class"}, {"Subject", "subject"}, {"strPaper", "paper"}};
        Set<String> values = new LinkedHashSet<>();
        for (JSONObject row : rows("pastPapers")) {
            boolean keep = true;
            for (String[] f : filters) {
                if (f[0].equals(column)) break;
                keep &= row.optString(f[0]).equals(required(p, f[1]));
            }
            if (keep) values.add(row.optString(column));
        }
        JSONArray out = new JSONArray();
        for (String v : values) out.put(o(column, v));
        return out;
    }

    /** Years of one paper with their page counts; each seed year is [year, pages of ALL variants, pages of the PK variant]. */
    private JSONArray pastPaperYears(Map<String, String> p) {
        String variants = required(p, "variants");
        if (!variants.equals("ALL") && !variants.equals("PK")) throw new Fail("variants must be ALL or PK");
        JSONArray out = new JSONArray();
        for (JSONObject row : rows("pastPapers")) {
            if (!row.optString("Class").equals(required(p, "class")) || !row.optString("Subject").equals(required(p, "subject"))
                    || !row.optString("strPaper").equals(required(p, "paper"))) continue;
            for (JSONArray year : pairs(row.optJSONArray("years"))) {
                int pages = year.optInt(variants.equals("ALL") ? 1 : 2);
                if (pages > 0) out.put(o("Year", year.optString(0), "Pages", String.valueOf(pages)));
            }
        }
        return out;
    }

    // ---- users ----

    private JSONObject registerPhone(Map<String, String> p) {
        String phone = required(p, "strUserName");
        if (!phone.matches("\\d{10,15}")) throw new Fail("Invalid phone number");
        if (userByPhone(phone) == null) {
            db.optJSONArray("users").put(o("intID", nextId("users"), "strPhone", phone, "intRoleID", 0, "intUserGroupID", 1,
                    "strFullName", "", "strEmail", "", "strAlternateContactNo", "", "intCityID", 0, "strAddress", ""));
        }
        String pin = String.format("%06d", random.nextInt(1000000));
        pins.put(phone, pin);
        String sms = "SMS to " + phone + ": " + pin;
        outbox.add(sms);
        System.out.println(sms);
        return ok();
    }

    private JSONObject verifyUser(Map<String, String> p) {
        String phone = required(p, "strUserName");
        JSONObject u = userByPhone(phone);
        if (u == null || !required(p, "strValidCode").equals(pins.get(phone))) throw new Fail("Invalid PIN");
        return o("intUserID", u.optInt("intID"), "intRoleID", u.optInt("intRoleID"), "intUserGroupID", u.optInt("intUserGroupID"));
    }

    private JSONObject updateProfile(Map<String, String> p) {
        JSONObject u = user(p, "intUserID");
        need("cities", intParam(p, "intCityID"), "City");
        put(u, "strFullName", required(p, "strFullName"));
        for (String k : new String[]{"strAlternateContactNo", "strEmail", "strAddress", "strPlatform"}) put(u, k, str(p, k));
        put(u, "intCityID", intParam(p, "intCityID"));
        put(u, "intDeviceType", optInt(p, "intDeviceType", 0));
        if (u.optInt("intRoleID") == 0) put(u, "intRoleID", optInt(p, "intRoleID", 8)); // a new profile takes the role it asks for
        return ok();
    }

    // ---- wishlist and cart ----

    private JSONArray wishlist(Map<String, String> p) {
        user(p, "intUserID");
        JSONArray ids = userList("wishlists", p), out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject it = find("items", ids.optInt(i));
            if (it != null) out.put(itemJson(it, true));
        }
        return out;
    }

    private JSONObject wishlistChange(Map<String, String> p, boolean add) {
        user(p, "intUserID");
        int itemId = need("items", intParam(p, "intItemID"), "Item").optInt("intID");
        JSONArray ids = userList("wishlists", p);
        int at = -1;
        for (int i = 0; i < ids.length(); i++) if (ids.optInt(i) == itemId) at = i;
        if (add && at < 0) ids.put(itemId);
        if (!add && at < 0) throw new Fail("Item is not in the wishlist");
        if (!add) ids.remove(at);
        return ok();
    }

    private JSONArray cart(Map<String, String> p) {
        user(p, "intUserID");
        JSONArray out = new JSONArray();
        for (JSONObject line : list(userList("carts", p))) {
            JSONObject it = find("items", line.optInt("intItemID"));
            if (it != null) out.put(o("item", itemJson(it, true), "dblItemQty", line.optInt("dblItemQty"), "strItemRemarks", line.optString("strItemRemarks")));
        }
        return out;
    }

    /** Adds to the line with the same item and remarks, or appends a new line. */
    private JSONObject cartAdd(Map<String, String> p) {
        user(p, "intUserID");
        int itemId = need("items", intParam(p, "intItemID"), "Item").optInt("intID");
        int qty = optInt(p, "dblItemQty", 1);
        if (qty < 1) throw new Fail("Quantity must be at least 1");
        String remarks = str(p, "strItemRemarks");
        JSONArray lines = userList("carts", p);
        int at = cartLine(lines, itemId, remarks);
        if (at >= 0) put(lines.optJSONObject(at), "dblItemQty", lines.optJSONObject(at).optInt("dblItemQty") + qty);
        else lines.put(o("intItemID", itemId, "dblItemQty", qty, "strItemRemarks", remarks));
        return ok();
    }

    private JSONObject cartUpdate(Map<String, String> p) {
        int qty = intParam(p, "dblItemQty");
        if (qty < 1) throw new Fail("Quantity must be at least 1");
        JSONArray lines = userList("carts", p);
        put(lines.optJSONObject(existingLine(p, lines)), "dblItemQty", qty);
        return ok();
    }

    private JSONObject cartDelete(Map<String, String> p) {
        JSONArray lines = userList("carts", p);
        lines.remove(existingLine(p, lines));
        return ok();
    }

    /** The line for intItemID and, when sent, strItemRemarks (otherwise the item's first line). */
    private int existingLine(Map<String, String> p, JSONArray lines) {
        user(p, "intUserID");
        int at = cartLine(lines, intParam(p, "intItemID"), p.containsKey("strItemRemarks") ? str(p, "strItemRemarks") : null);
        if (at < 0) throw new Fail("Item is not in the cart");
        return at;
    }

    private static int cartLine(JSONArray lines, int itemId, String remarks) {
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.optJSONObject(i);
            if (l.optInt("intItemID") == itemId && (remarks == null || remarks.equals(l.optString("strItemRemarks")))) return i;
        }
        return -1;
    }

    // ---- addresses, orders ----

    private JSONArray addresses(Map<String, String> p) {
        int userId = user(p, "intUserID").optInt("intID");
        JSONArray out = new JSONArray();
        for (JSONObject a : rows("addresses")) if (a.optInt("intUserID") == userId && a.optInt("btDeleted") == 0) out.put(addressJson(a));
        return out;
    }

    private JSONObject addressJson(JSONObject a) {
        JSONObject city = find("cities", a.optInt("intShipmentCityID"));
        JSONObject country = find("countries", a.optInt("intShipmentCountryID"));
        return o("intID", a.optInt("intID"), "strShipmentContactPerson", a.optString("strShipmentContactPerson"),
                "strShipmentAddress", a.optString("strShipmentAddress"), "strShipmentPostCode", a.optString("strShipmentPostCode"),
                "intShipmentCityID", a.optInt("intShipmentCityID"), "strShipmentCity", city == null ? "" : city.optString("strDesc"),
                "intShipmentCountryID", a.optInt("intShipmentCountryID"), "strShipmentCountry", country == null ? "" : country.optString("strDesc"),
                "strShipmentPhone", a.optString("strShipmentPhone"));
    }

    private JSONObject ownAddress(Map<String, String> p) {
        int userId = user(p, "intUserID").optInt("intID");
        JSONObject a = find("addresses", intParam(p, "intID"));
        if (a == null || a.optInt("intUserID") != userId || a.optInt("btDeleted") != 0) throw new Fail("Shipping address not found");
        return a;
    }

    private JSONObject saveAddress(Map<String, String> p, boolean update) {
        JSONObject a = update ? ownAddress(p) : o("intID", nextId("addresses"), "intUserID", user(p, "intUserID").optInt("intID"));
        JSONObject city = need("cities", intParam(p, "intShipmentCityID"), "City");
        int country = optInt(p, "intShipmentCountryID", city.optInt("intCountryID"));
        if (country != city.optInt("intCountryID")) throw new Fail("The city is not in that country");
        put(a, "strShipmentContactPerson", required(p, "strShipmentContactPerson"));
        put(a, "strShipmentAddress", required(p, "strShipmentAddress"));
        put(a, "strShipmentPostCode", str(p, "strShipmentPostCode"));
        put(a, "strShipmentPhone", str(p, "strShipmentPhone"));
        put(a, "intShipmentCityID", city.optInt("intID"));
        put(a, "intShipmentCountryID", country);
        if (!update) db.optJSONArray("addresses").put(a);
        return addressJson(a);
    }

    /** Builds the order from the stored cart, empties the cart and opens a pending delivery. */
    private JSONObject placeOrder(Map<String, String> p) {
        JSONObject u = user(p, "intUserID");
        JSONObject address = ownAddress(withKey(p, "intID", str(p, "intShipmentAddressID")));
        JSONObject mode = need("paymentModes", intParam(p, "intPaymentModeID"), "Payment mode");
        JSONArray cart = userList("carts", p), lines = new JSONArray();
        if (cart.length() == 0) throw new Fail("The cart is empty");
        JSONObject deliveryBoy = null;
        for (JSONObject x : rows("users")) if (deliveryBoy == null && x.optInt("intRoleID") == 1) deliveryBoy = x;
        if (deliveryBoy == null) throw new Fail("No delivery staff available");
        for (JSONObject l : list(cart)) {
            JSONObject it = need("items", l.optInt("intItemID"), "Item");
            lines.put(o("intItemID", it.optInt("intID"), "dblItemQty", l.optInt("dblItemQty"), "dblItemPrice", it.optDouble("dblSalePrice", 0),
                    "strItemRemarks", l.optString("strItemRemarks")));
        }
        int id = nextId("orders");
        String code = String.format("SO-%05d", id), now = now();
        db.optJSONArray("orders").put(o("intID", id, "strCode", code, "dtDate", now, "intUserID", u.optInt("intID"),
                "intShipmentAddressID", address.optInt("intID"), "intPaymentModeID", mode.optInt("intID"), "strRemarks", str(p, "strRemarks"),
                "dblShipment", need("cities", address.optInt("intShipmentCityID"), "City").optDouble("dblShipmentFlatRate", 0), "lines", lines));
        int did = nextId("deliveries");
        db.optJSONArray("deliveries").put(o("intID", did, "strCode", String.format("DN-%05d", did), "dtDate", now, "intOrderID", id,
                "intUserID", deliveryBoy.optInt("intID"), "strStatus", "pending", "dtDeliveredOn", "", "strCancelRemarks", ""));
        emptyList("carts", p);
        return o("OrderNo", code);
    }

    private JSONObject ordersList(Map<String, String> p) {
        int userId = user(p, "intUserID").optInt("intID");
        JSONArray out = new JSONArray();
        for (JSONObject ord : newestFirst(rows("orders"))) {
            if (ord.optInt("intUserID") != userId) continue;
            out.put(o("intID", ord.optInt("intID"), "strCode", ord.optString("strCode"), "dtDate", ord.optString("dtDate"),
                    "strCustomerDesc", customerName(ord), "strOrderStatus", orderStatus(ord)));
        }
        return o("orders_list", out);
    }

    private JSONObject orderDetail(Map<String, String> p) {
        JSONObject ord = orderByCode(required(p, "strCode"));
        if (ord == null) throw new Fail("Order not found");
        JSONObject mode = find("paymentModes", ord.optInt("intPaymentModeID"));
        JSONArray lines = new JSONArray();
        for (JSONObject l : list(ord.optJSONArray("lines"))) {
            JSONObject it = find("items", l.optInt("intItemID"));
            List<JSONObject> chain = chain(it == null ? 0 : it.optInt("intCategoryID"));
            lines.put(o("intItemID", String.valueOf(l.optInt("intItemID")), "strItemCode", it == null ? "" : it.optString("strCode"),
                    "strItemDesc", it == null ? "" : it.optString("strDesc"),
                    "intCategoryID", chain.size() > 0 ? chain.get(0).optString("intID") : "0", "strItemCategory", chain.size() > 0 ? chain.get(0).optString("strDesc") : "",
                    "intSubCategoryID", chain.size() > 1 ? chain.get(1).optString("intID") : "0", "strItemSubCategory", chain.size() > 1 ? chain.get(1).optString("strDesc") : "",
                    "dblItemQty", num(l.optDouble("dblItemQty")), "dblItemPrice", num(l.optDouble("dblItemPrice")), "strItemRemarks", l.optString("strItemRemarks")));
        }
        JSONObject order = o("intID", String.valueOf(ord.optInt("intID")), "strCode", ord.optString("strCode"), "dtDate", ord.optString("dtDate"),
                "strCustomerDesc", customerName(ord), "strCustomerShipmentAddress", addressText(ord),
                "intOrderMode", mode == null ? 0 : mode.optInt("intOrderMode"), "strPaymentMode", mode == null ? "" : mode.optString("strDesc"),
                "dblShipment", num(ord.optDouble("dblShipment", 0)), "dblGrandTotal", num(orderTotal(ord)), "strOrderStatus", orderStatus(ord),
                "strRemarks", ord.optString("strRemarks"));
        return o("order", order, "order_detail", lines);
    }

    private double orderTotal(JSONObject ord) {
        double total = ord.optDouble("dblShipment", 0);
        for (JSONObject l : list(ord.optJSONArray("lines"))) total += l.optDouble("dblItemQty", 0) * l.optDouble("dblItemPrice", 0);
        return total;
    }

    private String orderStatus(JSONObject ord) {
        for (JSONObject d : rows("deliveries")) {
            if (d.optInt("intOrderID") != ord.optInt("intID")) continue;
            String s = d.optString("strStatus");
            return s.equals("confirmed") ? "Delivered" : s.equals("rejected") ? "Rejected" : "Pending";
        }
        return "Open";
    }

    private String customerName(JSONObject ord) {
        JSONObject u = find("users", ord.optInt("intUserID"));
        return u == null ? "" : u.optString("strFullName").isEmpty() ? u.optString("strPhone") : u.optString("strFullName");
    }

    private String addressText(JSONObject ord) {
        JSONObject a = find("addresses", ord.optInt("intShipmentAddressID"));
        if (a == null) return "";
        JSONObject j = addressJson(a);
        return j.optString("strShipmentAddress") + ", " + j.optString("strShipmentCity") + ", " + j.optString("strShipmentCountry");
    }

    private JSONObject orderByCode(String code) {
        for (JSONObject ord : rows("orders")) if (ord.optString("strCode").equalsIgnoreCase(code)) return ord;
        return null;
    }

    // ---- deliveries ----

    private JSONArray deliveries(Map<String, String> p, String status) {
        int userId = user(p, "intUserID").optInt("intID");
        JSONArray out = new JSONArray();
        for (JSONObject d : newestFirst(rows("deliveries"))) {
            if (d.optInt("intUserID") == userId && d.optString("strStatus").equals(status)) out.put(deliveryJson(d, false));
        }
        return out;
    }

    private JSONObject deliveryJson(JSONObject d, boolean detail) {
        JSONObject ord = need("orders", d.optInt("intOrderID"), "Order");
        JSONObject u = find("users", ord.optInt("intUserID")), a = find("addresses", ord.optInt("intShipmentAddressID"));
        String phone = u == null ? "" : u.optString("strPhone");
        JSONObject j = o("Delivery ID", String.valueOf(d.optInt("intID")), "Delivery Code", d.optString("strCode"), "Delivery Date", d.optString("dtDate"),
                "Customer", customerName(ord), "Customer Phone", a != null && !a.optString("strShipmentPhone").isEmpty() ? a.optString("strShipmentPhone") : phone,
                "Shipment Address", addressText(ord), "Delivery Items", String.valueOf(ord.optJSONArray("lines").length()),
                "Sales Order Code", ord.optString("strCode"), "Sales Order Date", ord.optString("dtDate"), "Sales Order Amount", num(orderTotal(ord)));
        if (detail) {
            JSONObject mode = find("paymentModes", ord.optInt("intPaymentModeID"));
            String alt = u == null ? "" : u.optString("strAlternateContactNo");
            put(j, "Customer Alternate Phone", alt.isEmpty() ? phone : alt);
            put(j, "Payment Mode", mode == null ? "" : mode.optString("strDesc"));
        } else {
            put(j, "Delivered On", d.optString("dtDeliveredOn"));
            put(j, "strCancelRemarks", d.optString("strCancelRemarks"));
        }
        return j;
    }

    /** intID is the delivery id; a sales order code is taken too (the order's latest delivery). */
    private JSONObject delivery(Map<String, String> p) {
        String id = required(p, "intID");
        if (id.matches("\\d+")) return need("deliveries", Integer.parseInt(id), "Delivery");
        JSONObject ord = orderByCode(id), found = null;
        for (JSONObject d : rows("deliveries")) if (ord != null && d.optInt("intOrderID") == ord.optInt("intID")) found = d;
        if (found == null) throw new Fail("Delivery not found");
        return found;
    }

    private JSONObject closeDelivery(Map<String, String> p, boolean confirm) {
        JSONObject d = delivery(p);
        int userId = optInt(p, "intUserID", d.optInt("intUserID"));
        if (userId != d.optInt("intUserID")) throw new Fail("This delivery is assigned to someone else");
        if (!d.optString("strStatus").equals("pending")) throw new Fail("This delivery is already " + d.optString("strStatus"));
        if (confirm) {
            put(d, "strStatus", "confirmed");
            put(d, "dtDeliveredOn", now());
        } else {
            String comments = str(p, "strComments");
            put(d, "strStatus", "rejected");
            put(d, "strCancelRemarks", required(p, "strCancelReasons") + (comments.isEmpty() ? "" : ": " + comments));
        }
        return ok();
    }

    // ---- schedules, appointments, royalty ----

    /** By intUserID (the teacher's login user) when sent, otherwise by intTeacherID. */
    private JSONObject teacher(Map<String, String> p) {
        if (!str(p, "intUserID").isEmpty()) {
            int login = intParam(p, "intUserID");
            for (JSONObject t : rows("teachers")) if (login > 0 && t.optInt("intLoginUserID") == login) return t;
            throw new Fail("Teacher not found");
        }
        return need("teachers", intParam(p, "intTeacherID"), "Teacher");
    }

    private JSONArray schedules(Map<String, String> p) {
        int teacherId = teacher(p).optInt("intID");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : rows("schedules")) if (s.optInt("intTeacherID") == teacherId && !cancelled(s)) list.add(s);
        Collections.sort(list, (a, b) -> a.optString("dtScheduleTimeFrom").compareTo(b.optString("dtScheduleTimeFrom")));
        JSONArray out = new JSONArray();
        for (JSONObject s : list) out.put(scheduleJson(s));
        return out;
    }

    private JSONObject scheduleJson(JSONObject s) {
        JSONObject t = need("teachers", s.optInt("intTeacherID"), "Teacher");
        JSONObject c = find("classes", s.optInt("intClassID")), sub = find("subjects", s.optInt("intSubjectID"));
        return o("intID", String.valueOf(s.optInt("intID")), "strCode", s.optString("strCode"), "dtDate", s.optString("dtDate"),
                "intTeacherID", String.valueOf(t.optInt("intID")), "strTeacherDesc", t.optString("strDesc"), "strTeacherLocation", location(s, t),
                "dtScheduleDate", s.optString("dtScheduleDate"), "dtScheduleTimeFrom", s.optString("dtScheduleTimeFrom"),
                "dtScheduleTimeTo", s.optString("dtScheduleTimeTo"), "intClassID", String.valueOf(s.optInt("intClassID")),
                "intSubjectID", String.valueOf(s.optInt("intSubjectID")), "strClass", c == null ? "" : c.optString("strDesc"),
                "strSubject", sub == null ? "" : sub.optString("strDesc"), "strStatus", s.optString("strStatus"));
    }

    private static String location(JSONObject schedule, JSONObject teacher) {
        return schedule.optString("strLocation").isEmpty() ? teacher.optString("strLocation") : schedule.optString("strLocation");
    }

    private static boolean cancelled(JSONObject schedule) {
        return schedule.optString("strStatus").equals("Cancelled");
    }

    /** Params: intUserID or intTeacherID, dtScheduleDate, dtScheduleTimeFrom, dtScheduleTimeTo, intClassID, intSubjectID[, strTeacherLocation]; update also intID. */
    private JSONObject saveSchedule(Map<String, String> p, boolean update) {
        JSONObject s;
        if (update) {
            s = need("schedules", intParam(p, "intID"), "Schedule");
            if ((p.containsKey("intUserID") || p.containsKey("intTeacherID")) && teacher(p).optInt("intID") != s.optInt("intTeacherID")) {
                throw new Fail("Not this teacher's schedule");
            }
            if (cancelled(s)) throw new Fail("The schedule is cancelled");
        } else {
            int id = nextId("schedules");
            s = o("intID", id, "strCode", String.format("SCH-%04d", id), "dtDate", now(), "intTeacherID", teacher(p).optInt("intID"), "strStatus", "Open");
        }
        String date = update && str(p, "dtScheduleDate").isEmpty() ? s.optString("dtScheduleDate") : required(p, "dtScheduleDate");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}( .*)?")) throw new Fail("dtScheduleDate must be yyyy-MM-dd");
        date = date.substring(0, 10);
        put(s, "dtScheduleDate", date + " 00:00:00");
        for (String k : new String[]{"dtScheduleTimeFrom", "dtScheduleTimeTo"}) {
            String t = update && str(p, k).isEmpty() ? s.optString(k) : required(p, k);
            t = t.substring(t.indexOf(' ') + 1);
            if (t.matches("\\d{2}:\\d{2}")) t += ":00";
            if (!t.matches("\\d{2}:\\d{2}:\\d{2}")) throw new Fail(k + " must be HH:mm or HH:mm:ss");
            put(s, k, date + " " + t);
        }
        if (s.optString("dtScheduleTimeTo").compareTo(s.optString("dtScheduleTimeFrom")) <= 0) throw new Fail("The schedule must end after it starts");
        for (String[] k : new String[][]{{"intClassID", "classes", "Class"}, {"intSubjectID", "subjects", "Subject"}}) {
            if (!update || !str(p, k[0]).isEmpty()) put(s, k[0], need(k[1], intParam(p, k[0]), k[2]).optInt("intID"));
        }
        if (p.containsKey("strTeacherLocation")) put(s, "strLocation", str(p, "strTeacherLocation"));
        if (!update) db.optJSONArray("schedules").put(s);
        return scheduleJson(s);
    }

    /** Cancels the schedule and every appointment on it that is not cancelled yet. */
    private JSONObject cancelSchedule(Map<String, String> p) {
        JSONObject s = need("schedules", intParam(p, "intID"), "Schedule");
        if ((p.containsKey("intUserID") || p.containsKey("intTeacherID")) && teacher(p).optInt("intID") != s.optInt("intTeacherID")) {
            throw new Fail("Not this teacher's schedule");
        }
        put(s, "strStatus", "Cancelled");
        for (JSONObject a : rows("appointments")) {
            if (a.optInt("intScheduleID") == s.optInt("intID") && a.optInt("intStatusID") != STATUS_CANCELLED) {
                put(a, "intStatusID", STATUS_CANCELLED);
                put(a, "strCancelRemarks", "Schedule cancelled by teacher");
            }
        }
        return ok();
    }

    private JSONObject bookAppointment(Map<String, String> p) {
        int student = user(p, "intStudentUserID").optInt("intID");
        JSONObject s = need("schedules", intParam(p, "intScheduleID"), "Schedule");
        if (cancelled(s)) throw new Fail("The schedule is cancelled");
        for (JSONObject a : rows("appointments")) {
            if (a.optInt("intScheduleID") == s.optInt("intID") && a.optInt("intStudentUserID") == student && a.optInt("intStatusID") != STATUS_CANCELLED) {
                throw new Fail("An appointment for this schedule has already been requested");
            }
        }
        int id = nextId("appointments");
        db.optJSONArray("appointments").put(o("intID", id, "dtDate", now(), "intScheduleID", s.optInt("intID"), "intStudentUserID", student,
                "intStatusID", STATUS_PENDING, "strCancelRemarks", ""));
        return o("intAppointmentID", id);
    }

    /** By intStudentUserID (that student's) or intTeacherUserID (those on that teacher's schedules). */
    private JSONArray appointments(Map<String, String> p, String key) {
        int userId = user(p, key).optInt("intID");
        JSONObject teacher = key.equals("intTeacherUserID") ? teacher(withKey(p, "intUserID", String.valueOf(userId))) : null;
        JSONArray out = new JSONArray();
        for (JSONObject a : newestFirst(rows("appointments"))) {
            JSONObject s = need("schedules", a.optInt("intScheduleID"), "Schedule");
            boolean mine = teacher == null ? a.optInt("intStudentUserID") == userId : s.optInt("intTeacherID") == teacher.optInt("intID");
            if (mine) out.put(appointmentJson(a, s));
        }
        return out;
    }

    private JSONObject appointmentJson(JSONObject a, JSONObject s) {
        JSONObject t = need("teachers", s.optInt("intTeacherID"), "Teacher"), student = find("users", a.optInt("intStudentUserID"));
        int status = a.optInt("intStatusID");
        return o("intAppointmentID", String.valueOf(a.optInt("intID")), "dtAppointmentDate", a.optString("dtDate"),
                "intScheduleID", String.valueOf(s.optInt("intID")), "strScheduleCode", s.optString("strCode"),
                "dtScheduleDate", s.optString("dtScheduleDate"), "dtScheduleTimeFrom", s.optString("dtScheduleTimeFrom"),
                "dtScheduleTimeTo", s.optString("dtScheduleTimeTo"), "intClassID", String.valueOf(s.optInt("intClassID")),
                "intSubjectID", String.valueOf(s.optInt("intSubjectID")), "intTeacherID", String.valueOf(t.optInt("intID")),
                "strTeacherDesc", t.optString("strDesc"), "strTeacherLocation", location(s, t),
                "intStudentID", String.valueOf(a.optInt("intStudentUserID")),
                "strStudent", student == null ? "" : student.optString("strFullName").isEmpty() ? student.optString("strPhone") : student.optString("strFullName"),
                "intStatusID", String.valueOf(status),
                "strStatus", status == STATUS_APPROVED ? "Approved" : status == STATUS_CANCELLED ? "Cancelled" : "Pending",
                "strCancelRemarks", a.optString("strCancelRemarks"));
    }

    private JSONObject approveAppointment(Map<String, String> p) {
        JSONObject a = need("appointments", intParam(p, "intAppointmentID"), "Appointment");
        JSONObject s = need("schedules", a.optInt("intScheduleID"), "Schedule");
        required(p, "intUserID");
        if (teacher(p).optInt("intID") != s.optInt("intTeacherID")) {
            throw new Fail("Not this teacher's appointment");
        }
        if (a.optInt("intStatusID") != STATUS_PENDING) throw new Fail("Only a pending appointment can be approved");
        put(a, "intStatusID", STATUS_APPROVED);
        return ok();
    }

    /** By the schedule's teacher or the appointment's student. */
    private JSONObject cancelAppointment(Map<String, String> p) {
        JSONObject a = need("appointments", intParam(p, "intAppointmentID"), "Appointment");
        JSONObject s = need("schedules", a.optInt("intScheduleID"), "Schedule"), t = need("teachers", s.optInt("intTeacherID"), "Teacher");
        int userId = intParam(p, "intUserID");
        if (userId != a.optInt("intStudentUserID") && userId != t.optInt("intLoginUserID")) throw new Fail("Not your appointment");
        if (a.optInt("intStatusID") == STATUS_CANCELLED) throw new Fail("The appointment is already cancelled");
        put(a, "intStatusID", STATUS_CANCELLED);
        put(a, "strCancelRemarks", str(p, "strCancelRemarks"));
        return ok();
    }

    /**
     * intTeacherID is the teacher's login user id. One row per item of that teacher that was ordered
     * (orders whose delivery was rejected do not count); commission is the teacher's percentage of the
     * line amounts. Every row carries the teacher's opening balance; the amount paid sits on the first row.
     */
    private JSONArray royalty(Map<String, String> p) {
        JSONObject t = teacher(withKey(p, "intUserID", required(p, "intTeacherID")));
        JSONArray out = new JSONArray();
        for (JSONObject it : rows("items")) {
            if (it.optInt("intSupplierID") != t.optInt("intID")) continue;
            double qty = 0, commission = 0;
            String last = "";
            for (JSONObject ord : rows("orders")) {
                if (orderStatus(ord).equals("Rejected")) continue;
                for (JSONObject l : list(ord.optJSONArray("lines"))) {
                    if (l.optInt("intItemID") != it.optInt("intID")) continue;
                    qty += l.optDouble("dblItemQty", 0);
                    commission += l.optDouble("dblItemQty", 0) * l.optDouble("dblItemPrice", 0) * t.optDouble("dblCommissionPercent", 0) / 100;
                    if (ord.optString("dtDate").compareTo(last) > 0) last = ord.optString("dtDate");
                }
            }
            if (qty == 0) continue;
            out.put(o("intItemID", String.valueOf(it.optInt("intID")), "strItemCode", it.optString("strCode"), "strItemDesc", it.optString("strDesc"),
                    "strSupplier", t.optString("strDesc"), "dtDate", last, "dblOpeningBalance", num(t.optDouble("dblOpeningBalance", 0)),
                    "dblConsumedQty", String.valueOf((long) qty), "dblTotalCommission", num(commission),
                    "dblAmountPaid", num(out.length() == 0 ? t.optDouble("dblAmountPaid", 0) : 0)));
        }
        return out;
    }

    // ---- helpers ----

    private JSONArray idDescList(String table, String filterKey, int filterValue, boolean idAsText) {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows(table)) {
            if (filterKey != null && filterValue > 0 && r.optInt(filterKey) != filterValue) continue;
            out.put(o("intID", idAsText ? String.valueOf(r.optInt("intID")) : r.optInt("intID"), "strDesc", r.optString("strDesc")));
        }
        return out;
    }

    private JSONObject user(Map<String, String> p, String key) {
        return need("users", intParam(p, key), "User");
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : rows("users")) if (u.optString("strPhone").equals(phone)) return u;
        return null;
    }

    /** The user's list in a per-user map such as "carts" or "wishlists", created when missing. */
    private JSONArray userList(String map, Map<String, String> p) {
        JSONObject m = db.optJSONObject(map);
        String key = String.valueOf(intParam(p, "intUserID"));
        if (m.optJSONArray(key) == null) put(m, key, new JSONArray());
        return m.optJSONArray(key);
    }

    private void emptyList(String map, Map<String, String> p) {
        put(db.optJSONObject(map), String.valueOf(intParam(p, "intUserID")), new JSONArray());
    }

    private List<JSONObject> rows(String table) {
        return list(db.optJSONArray(table));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<JSONArray> pairs(JSONArray a) {
        List<JSONArray> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONArray(i) != null) out.add(a.optJSONArray(i));
        return out;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.sort(rows, (a, b) -> b.optInt("intID") - a.optInt("intID"));
        return rows;
    }

    private JSONObject find(String table, int id) {
        for (JSONObject r : rows(table)) if (r.optInt("intID") == id) return r;
        return null;
    }

    private JSONObject need(String table, int id, String what) {
        JSONObject r = find(table, id);
        if (r == null) throw new Fail(what + " not found");
        return r;
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, r.optInt("intID"));
        return max + 1;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String required(Map<String, String> p, String key) {
        String v = str(p, key);
        if (v.isEmpty()) throw new Fail("Missing " + key);
        return v;
    }

    /** Whole numbers, also sent as "3.0". */
    private static int intParam(Map<String, String> p, String key) {
        String v = required(p, key);
        try {
            double d = Double.parseDouble(v);
            if (d != Math.rint(d)) throw new NumberFormatException();
            return (int) d;
        } catch (NumberFormatException e) {
            throw new Fail(key + " must be a whole number");
        }
    }

    private static int optInt(Map<String, String> p, String key, int def) {
        return str(p, key).isEmpty() ? def : intParam(p, key);
    }

    private static Map<String, String> withKey(Map<String, String> p, String key, String value) {
        Map<String, String> copy = new HashMap<>(p);
        copy.put(key, value);
        return copy;
    }

    /** Seed paths starting "app/" become URLs on this server; anything else is kept as it is. */
    private String url(String v) {
        return v.startsWith("app/") ? base + v : v;
    }

    /** Whole amounts as "1450", others with up to two decimals ("12.5"). */
    static String num(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok() {
        return new JSONObject();
    }

    static JSONObject o(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** JSONObject.put without the checked JSONException of Android's org.json. */
    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
