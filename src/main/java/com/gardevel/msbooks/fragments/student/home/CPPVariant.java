/*
 * Wraps one variant code as a filter value. The factory sets its title, and the list helper
 * returns titles in list order for a picker, so index i maps back to items.get(i).
 */
package com.gardevel.msbooks.fragments.student.home;

import java.util.ArrayList;

class CPPVariant extends CPPFilterValue {
    
    // Constructor Method
    public static CPPVariant variantWithValue(String value) {
        CPPVariant myObject = new CPPVariant();
        myObject.title = value;
        return myObject;
    }
    
    // Static Methods
    public static String[] asPickerDataSource(ArrayList<CPPVariant> items) {
        ArrayList<String> dataSource = new ArrayList<>();
        for (CPPVariant item : items) {
            dataSource.add(item.title);
        }
        return dataSource.toArray(new String[0]);
    }

}
