/*
 * Base type holding the title string that subclass factories set and pickers display.
 */
package com.gardevel.msbooks.fragments.student.home;

class CPPFilterValue {
    
    public String title;

}
