/*
 * Wraps one paper name as a filter value. The factory sets its title, and the list helper returns
 * every title in list order, so a picker's value indexes straight back into the list.
 */
package com.gardevel.msbooks.fragments.student.home;

import java.util.ArrayList;

class CPPClassSubjectPaper extends CPPFilterValue {
    
    // Constructor Method
    public static CPPClassSubjectPaper paperWithValue(String value) {
        CPPClassSubjectPaper myObject = new CPPClassSubjectPaper();
        myObject.title = value;
        return myObject;
    }
    
    // Static Methods
    public static String[] asPickerDataSource(ArrayList<CPPClassSubjectPaper> items) {
        ArrayList<String> dataSource = new ArrayList<>();
        for (CPPClassSubjectPaper item : items) {
            dataSource.add(item.title);
        }
        return dataSource.toArray(new String[0]);
    }

}
