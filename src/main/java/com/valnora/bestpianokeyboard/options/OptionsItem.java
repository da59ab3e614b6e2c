/*
 * Holds the title and subtitle text of one settings row shown by OptionsArray.
 */
package com.valnora.bestpianokeyboard.options;

public class OptionsItem {

    public String primary;
    public String secondary;
    
    
    public OptionsItem(String primary, String secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }
    
}
