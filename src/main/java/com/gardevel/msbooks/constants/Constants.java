/*
 * Constant values shared across the app: the name of the private preferences file and the keys
 * stored in it, codes for toolbar buttons and navigation tabs, role ids that tell user types
 * apart, and the company id sent with list requests.
 */
package com.gardevel.msbooks.constants;

public class Constants {

    /**
     * AccountRegistrationFragment writes the user id, role id and toast flag into this file, and
     * BaseEntityFragment opens it.
     */
    public static final String APP_PREFS = "msbooks_prefs";
    public static final String USER_ID = "userId";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_TITLE = "roleTitle";
    public static final String USER_GROUP_ID = "userGroupId";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String SHOW_TOAST = "showToast";

    public static final int HEART_BUTTON = 1;
    public static final int TRASH_BUTTON = 0;

    public static final int NAV_HOME = 1;
    public static final int NAV_SEARCH = 2;
    public static final int NAV_CART = 3;
    public static final int NAV_WISHLIST = 4;
    public static final int NAV_APPOINTMENTS = 5;

    public static final int STUDENT_ID = 8;
    public static final int TEACHER_ID = 9;

    public static final int DELIVERY_BOY_ID = 1;
    public static final int SHOPKEEPER_ID = 6;

    /**
     * Sent as intCompanyID when AccountRegistrationFragment asks for the country or city list.
     */
    public static final int COMPANY_ID = 1;
}
