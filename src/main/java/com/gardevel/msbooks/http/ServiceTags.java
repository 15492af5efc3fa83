/*
 * Holds the strings sent as the tag query parameter, which selects the server operation: HttpAgent
 * appends &tag= plus the value, so GET_ITEMS gives ...&tag=get_items. The server matches values
 * exactly, so a constant can be renamed freely but its value cannot change, and many names differ
 * from their values.
 */
package com.gardevel.msbooks.http;

public class ServiceTags {

    // User

    public static final String REGISTER_PHONE = "user_register_phone";
    public static final String VERIFY_USER = "verify_user";
    public static final String GET_SHIPMENT_RATE_CITY = "get_shipment_rate_city";
    public static final String UPDATE_USER_PROFILE = "update_user_profile";
    /**
     * These plural names send singular tags, get_city and get_country, so search server logs by
     * value.
     */
    public static final String GET_CITIES = "get_city";
    public static final String GET_COUNTRIES = "get_country";

    // General - Items and categories

    public static final String GET_ITEMS = "get_items";
    public static final String GET_ITEMS_IMAGES = "get_item_images";
    /**
     * GET_CATEGORIES likewise sends the singular get_category.
     */
    public static final String GET_CATEGORIES = "get_category";

    // User - Wishlist

    public static final String GET_USER_WISHLIST = "get_user_wishlist";
    public static final String ADD_USER_WISHLIST_ITEM = "add_user_wishlist_item";
    /**
     * REMOVE_ constants send delete_ tags and CLEAR_ constants send empty_ tags.
     */
    public static final String REMOVE_USER_WISHLIST_ITEM = "delete_user_wishlist_item";
    public static final String CLEAR_USER_WISHLIST = "empty_user_wishlist";

    // User - Appointment

    public static final String GET_TEACHERS_WITH_APPOINTMENT_SCHEDULES = "get_teachers_with_appointment_schedules";
    /**
     * BOOK_APPPOINTMENT_FOR_TEACHER_SCHEDULE sends just book_appointment, without the teacher
     * schedule part of the name.
     */
    public static final String BOOK_APPPOINTMENT_FOR_TEACHER_SCHEDULE = "book_appointment";
    public static final String CANCEL_APPOINTMENTS = "cancel_appointment";
    public static final String GET_STUDENT_APPOINTMENTS = "get_student_appointments";
    /**
     * The value must be sent exactly as written, not as the constant name spells it.
     */
    public static final String GET_CANCEL_REASON = "get_cacnel_reasons";

    // User - Cart

    public static final String GET_USER_CART = "get_user_cart";
    public static final String ADD_USER_CART_ITEM = "add_user_cart_item";
    public static final String REMOVE_USER_CART_ITEM = "delete_user_cart_item";
    public static final String UPDATE_USER_CART_ITEM = "update_user_cart_item";
    public static final String CLEAR_USER_CART = "empty_user_cart";

    // User - Shipment

    public static final String GET_USER_SHIPMENT_ADDRESS = "get_user_shipment_address";
    public static final String ADD_USER_SHIPMENT_ADDRESS = "add_user_shipment_address";
    /**
     * Follows the same delete_ convention as the wishlist and cart removals.
     */
    public static final String REMOVE_USER_SHIPMENT_ADDRESS = "delete_user_shipment_address";
    public static final String UPDATE_USER_SHIPMENT_ADDRESS = "update_user_shipment_address";

    // User - Order

    public static final String GET_ORDER_LIST = "get_user_orders_list";
    /**
     * GET_ORDER_LIST sends get_user_orders_list, with a user_ prefix the name lacks.
     */
    public static final String GET_ORDER_DETAIL = "get_order_detail";
    public static final String ADD_USER_CART_ORDER = "add_user_cart_order";

    // User - Payment Modes

    public static final String GET_PAYMENT_MODES = "get_payment_modes";
    public static final String GET_PAYMENT_MODE_DETAIL = "get_payment_mode_detail";

    // User - Delivery

    public static final String GET_DELIVERY_DETAIL = "get_delivery_detail";
    public static final String GET_DELIVERY_REJECTED = "get_delivery_rejected";
    public static final String GET_DELIVERY_CONFIRMED = "get_delivery_confirmed";
    public static final String GET_DELIVERY_PENDING = "get_delivery_pending";

    public static final String CANCEL_DELIVERY = "cancel_delivery";
    public static final String CONFIRM_DELIVERY = "confirm_delivery";

    // Custom Application Settings
    public static final String GET_APP_SETTINGS = "get_appsettings";

    /**
     * Unlike the snake_case tags, these two values are camelCase and must keep that exact case.
     */
    public static final String GET_APP_SETTINGS_AppCustomPastPaperItemID = "appCustomPastPaperItemID";
    public static final String GET_APP_SETTINGS_AppAndroidVersion = "appAndroidVersion";

    // Teacher
    public static final String GET_TEACHERS = "get_teachers";
    /**
     * These send the plain get_classes and get_subjects tags, with no schedule part.
     */
    public static final String GET_SCHEDULE_CLASSES = "get_classes";
    public static final String GET_SCHEDULE_SUBJECTS = "get_subjects";

    public static final String ADD_TEACHER_SCHEDULE = "add_teacher_schedule";
    public static final String UPDATE_TEACHER_SCHEDULE = "update_teacher_schedule";
    public static final String CANCEL_TEACHER_SCHEDULE = "cancel_teacher_schedule";
    /**
     * The plural name sends the singular get_teacher_schedule.
     */
    public static final String GET_TEACHER_SCHEDULES = "get_teacher_schedule";

    /**
     * GET_TEACHER_SALES sends get_teacher_royalty, so the server operation is found under royalty,
     * not sales.
     */
    public static final String GET_TEACHER_SALES = "get_teacher_royalty";
    public static final String GET_TEACHER_APPOINTMENTS = "get_teacher_appointments";
    public static final String APPROVE_APPOINTMENTS = "approve_appointment";

    // Paper Custom

    public static final String GET_CUSTOM_PAST_PAPER_CLASSES = "get_custom_paper_classes";
    /**
     * CLASS_SUBJECT becomes class_subject in the value, and the year tag ends in _subject_year,
     * without the paper part of its name.
     */
    public static final String GET_CUSTOM_PAST_PAPER_CLASS_SUBJECTS = "get_custom_paper_class_subject";
    public static final String GET_CUSTOM_PAST_PAPER_CLASS_SUBJECT_PAPERS = "get_custom_paper_class_subject_papers";
    public static final String GET_CUSTOM_PAST_PAPER_CLASS_SUBJECT_PAPER_YEAR = "get_custom_paper_class_subject_year";
}
