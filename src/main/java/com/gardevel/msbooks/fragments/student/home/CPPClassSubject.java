/*
 * Wraps one subject name as a filter value. The factory sets its title, and the list helper
 * returns every title in list order, so picker value i selects items.get(i).
 */
package com.gardevel.msbooks.fragments.student.home;

import java.util.ArrayList;

class CPPClassSubject extends CPPFilterValue {
    
    // Constructor Method
    public static CPPClassSubject subjectWithValue(String value) {
        CPPClassSubject myObject = new CPPClassSubject();
        myObject.title = value;
        return myObject;
    }
    
    // Static Methods
    public static String[] asPickerDataSource(ArrayList<CPPClassSubject> items) {
        ArrayList<String> dataSource = new ArrayList<>();
        for (CPPClassSubject item : items) {
            dataSource.add(item.title);
        }
        return dataSource.toArray(new String[0]);
    }

}
