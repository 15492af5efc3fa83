/*
 * Pairs a year label with its page count. The factory fills both fields.
 */
package com.gardevel.msbooks.fragments.student.home;

import java.util.ArrayList;

class CPPClassSubjectPaperYearWisePaper {
    
    public int numberOfPages;
    public String year;
    
    // Constructor Method
    public static CPPClassSubjectPaperYearWisePaper yearWisePaperWithValue(int numberOfPages, String year) {
        CPPClassSubjectPaperYearWisePaper myObject = new CPPClassSubjectPaperYearWisePaper();
        myObject.numberOfPages = numberOfPages;
        myObject.year = year;
        return myObject;
    }
    
    // Static Methods
    public static String[] asPickerDataSource(ArrayList<CPPClassSubjectPaperYearWisePaper> items) {
        ArrayList<String> dataSource = new ArrayList<>();
        for (CPPClassSubjectPaperYearWisePaper item : items) {
            dataSource.add(item.year);
        }
        return dataSource.toArray(new String[0]);
    }

}
