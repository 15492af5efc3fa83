/*
 * Wraps one class name as a filter value. The factory sets its title, and the list helper returns
 * titles in list order, so picker value i maps back to items.get(i).
 */
package com.gardevel.msbooks.fragments.student.home;

import java.util.ArrayList;

class CPPClass extends CPPFilterValue {
    
    // Constructor Method
    public static CPPClass classWithValue(String value) {
        CPPClass myObject = new CPPClass();
        myObject.title = value;
        return myObject;
    }
    
    // Static Methods
    public static String[] asPickerDataSource(ArrayList<CPPClass> items) {
        ArrayList<String> dataSource = new ArrayList<>();
        for (CPPClass item : items) {
            dataSource.add(item.title);
        }
        return dataSource.toArray(new String[0]);
    }

}
